/*
 * Lists categories in a RecyclerView, showing each one's title, item count and first cover. Each
 * bind starts a load through MusicRepository, of videos or of songs depending on the category
 * type. Its callback fills in the count and cover when it returns. The row's view tag records
 * which category the row was bound to, so a callback can check that it is still current.
 * notifyItemChangedById and notifyItemChangedByName rebind one matching row, which repeats that
 * load and refreshes its numbers.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.MusicRepository;
import app.imageloader.ImageLoader;
import app.media.tools.ItemActionListener;
import app.util2.model.CategoryItem;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;

public class MusterAdapter extends RecyclerView.Adapter<MusterAdapter.MusterViewHolder> {
    /**
     * Passed to MusicRepository and ImageLoader for each load.
     */
    public Context context;

    public ArrayList<CategoryItem> items = null;

    /**
     * May be null; clicks are ignored until one is set.
     */
    public ItemActionListener listener = null;

    @Override
    public MusterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_muster_item, viewGroup, false);
        return new MusterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MusterViewHolder musterViewHolder, final int position) {
        final CategoryItem category = items.get(position);

        // The two reserved names show localized default titles and hide the menu; any other name
        // shows its own text and a visible menu.
        if ("__default_music_set__".equals(category.getName())) {
            musterViewHolder.titleText.setText(R.string.defaultMusicMuster);
            musterViewHolder.menuButton.setVisibility(View.GONE);
        } else if ("__default_mv_set__".equals(category.getName())) {
            musterViewHolder.titleText.setText(R.string.defaultVideoMuster);
            musterViewHolder.menuButton.setVisibility(View.GONE);
        } else {
            musterViewHolder.titleText.setText(category.getName() != null ? category.getName() : "");
            // Visibility is set back explicitly because a recycled holder may still have its menu
            // hidden from an earlier default row.
            musterViewHolder.menuButton.setVisibility(View.VISIBLE);
        }

        // type "1" holds videos, type "2" holds songs
        // A load that returns after the holder is bound to another category leaves the row alone.
        musterViewHolder.itemView.setTag(category);
        // getType() must not be null; for a type other than "1" or "2" no load starts, and this
        // bind leaves the subtitle and cover as they were.
        if (category.getType().equals("1")) {
            // Only onVideos does work for this load; onSongs and onError are empty, so an error
            // leaves the row's count and cover unchanged.
            MusicRepository.loadVideos(context, category.getId(), new MusicRepository.SongListCallback() {
                @Override
                public void onSongs(ArrayList<Song> songs) {

                }

                @Override
                public void onVideos(ArrayList<Video> videos) {
                    try {
                        if (musterViewHolder.itemView.getTag() != category) return;
                        // A null list is shown like an empty one: count "0" and the placeholder
                        // image.
                        if (videos == null) {
                            musterViewHolder.subtitleText.setText("0");
                            musterViewHolder.coverImage.setImageResource(R.mipmap.default_place);
                            return;
                        }

                        // The count is the list size and the cover comes from the first item; for
                        // example, 12 videos show "12" with the first video's cover.
                        if (videos.size() > 0) {
                            musterViewHolder.subtitleText.setText(videos.size() + "");
                            ImageLoader.loadCentered(context, videos.get(0).getCover(), musterViewHolder.coverImage);
                        } else {
                            musterViewHolder.subtitleText.setText("0");
                            musterViewHolder.coverImage.setImageResource(R.mipmap.default_place);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } else if (category.getType().equals("2")) {
            // Mirrors the video branch: only onSongs does work, reading the count and cover from
            // the song list.
            MusicRepository.loadSongList(context, category.getId(), new MusicRepository.SongListCallback() {
                @Override
                public void onSongs(ArrayList<Song> songs) {
                    try {
                        if (musterViewHolder.itemView.getTag() != category) return;
                        if (songs == null) {
                            musterViewHolder.subtitleText.setText("0");
                            musterViewHolder.coverImage.setImageResource(R.mipmap.default_place);
                            return;
                        }

                        if (songs.size() > 0) {
                            musterViewHolder.subtitleText.setText(songs.size() + "");
                            ImageLoader.loadCentered(context, songs.get(0).getCover(), musterViewHolder.coverImage);
                        } else {
                            musterViewHolder.subtitleText.setText("0");
                            musterViewHolder.coverImage.setImageResource(R.mipmap.default_place);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideos(ArrayList<Video> videos) {

                }

                @Override
                public void onError() {

                }
            });
        }

        musterViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is captured at bind; setItems rebinds every row, so it is refreshed
                    // when the list is replaced.
                    listener.onItemClick(position, category);
                }
            }
        });

        musterViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(position, category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class MusterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView menuButton;

        public MusterViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverImage = view.findViewById(R.id.cover);
            titleText = view.findViewById(R.id.title);
            subtitleText = view.findViewById(R.id.subtitle);
            menuButton = view.findViewById(R.id.compiler);
        }
    }

    public MusterAdapter(Context context, ArrayList<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The list reference is kept as given, and a full rebind follows.
     */
    public void setItems(ArrayList<CategoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Scans items in order and rebinds only the first whose id equals the given one, which reruns
     * onBindViewHolder and so reloads its count and cover; no match changes nothing. Every item's
     * id must be non-null.
     */
    public void notifyItemChangedById(String id) {
        if (items == null) return;

        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).getId().equals(id)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same as notifyItemChangedById but matching on name, so when two items share a name only the
     * earlier one refreshes; every name must be non-null.
     */
    public void notifyItemChangedByName(String name) {
        if (items == null) return;

        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).getName().equals(name)) {
                notifyItemChanged(i);
                break;
            }
        }
    }
}
