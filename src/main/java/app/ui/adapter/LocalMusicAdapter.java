/*
 * Feeds a RecyclerView with local music rows in one of two shapes, chosen by groupMode: one row
 * per song from songs, or one row per group from groupMap, indexed through the keys array. setData
 * replaces all state at once, rebuilds keys from the new map and asks for a full rebind, while
 * each constructor fills only the fields for one shape. onBindViewHolder fills each row's title,
 * subtitle and cover. It wires row and menu clicks to the listener, which receives the tapped song
 * or group and the whole list it belongs to.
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

import app.imageloader.ImageLoader;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;

import java.util.ArrayList;
import java.util.Map;

/**
 * When groupMode is true, rows are groups from groupMap, one per key. Otherwise rows are individual
 * songs from songs.
 */
public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.LocalMusicViewHolder> {
    /**
     * Only read in group mode, to build the song-count subtitle; the songs-only constructor leaves
     * it null.
     */
    public Context context;

    public ArrayList<Song> songs = null;

    public boolean groupMode = false;

    public Map<String, ArrayList<Song>> groupMap = null;
    /**
     * keys fixes the row order for groupMap: row i shows the group stored under keys[i]. It must
     * be rebuilt whenever groupMap is replaced.
     */
    public Object[] keys = null;
    /**
     * Null is allowed; every click handler checks it before calling.
     */
    public LocalMusicListener listener = null;

    @Override
    public LocalMusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_local_music_item, viewGroup, false);
        return new LocalMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocalMusicViewHolder songViewHolder, final int position) {
        if (groupMode) {
            // Any exception while binding a group row, for example from get(0) on an empty group,
            // is printed and not rethrown, so binding goes on for other rows.
            try {
                final String key = (String) keys[position];
                final ArrayList<Song> groupSongs = groupMap.get(key);

                songViewHolder.titleText.setText(key != null ? key : "");
                // num_song is a format string that takes the count as text; a group of 3 songs
                // passes "3".
                songViewHolder.subtitleText.setText(String.format(context.getString(R.string.num_song), "" + groupSongs.size()));
                // The group's cover is taken from its first song.
                ImageLoader.loadCentered(App.getInstance(), groupSongs.get(0).getCover(), songViewHolder.coverImage);

                songViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition is read at click time, so the reported position
                            // follows the row's current place rather than the one it had at bind.
                            listener.onMenuClick(key, songViewHolder.getAdapterPosition(), null, groupSongs);
                        }
                    }
                });

                songViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The group key is passed both as key and as groupName.
                            listener.onItemClick(key, songViewHolder.getAdapterPosition(), null, groupSongs, key);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!groupMode) {
            // Reached only when there are rows to show, since getItemCount counts zero rows when
            // songs is null.
            final Song song = songs.get(position);
            ImageLoader.loadCentered(App.getInstance(), song.getCover(), songViewHolder.coverImage);
            songViewHolder.titleText.setText(song.getTitle());
            songViewHolder.subtitleText.setText(song.getArtist());

            songViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the clicked song with the full list and a null
                        // key, unlike group mode, where song is null.
                        listener.onMenuClick(null, songViewHolder.getAdapterPosition(), song, songs);
                    }
                }
            });

            songViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(null, songViewHolder.getAdapterPosition(), song, songs, null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The group count is read from groupMap itself and the song count from songs; a null
        // source counts as zero rows.
        if (groupMode) return groupMap != null ? groupMap.size() : 0;
        if (!groupMode) return songs != null ? songs.size() : 0;

        return 0;
    }

    /**
     * Builds an adapter for the grouped view; songs stays null, so song mode shows no rows until
     * setData supplies a list.
     */
    public LocalMusicAdapter(Context context, Map<String, ArrayList<Song>> groupMap, boolean groupMode) {
        this.context = context;
        this.groupMap = groupMap;
        try {
            // A null groupMap makes keySet throw; the exception is printed and keys stays null.
            this.keys = groupMap.keySet().toArray();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        this.groupMode = groupMode;
    }

    public void setData(Context context, ArrayList<Song> songs, Map<String, ArrayList<Song>> groupMap, boolean groupMode) {
        this.context = context;
        this.songs = songs;
        this.groupMap = groupMap;
        // keys index the grouped rows, so they follow the new map
        this.keys = groupMap != null ? groupMap.keySet().toArray() : null;
        this.groupMode = groupMode;
        // A full rebind is needed because both the row count and the meaning of each position may
        // change.
        notifyDataSetChanged();
    }

    public class LocalMusicViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView menuButton;

        public LocalMusicViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverImage = view.findViewById(R.id.cover);
            titleText = view.findViewById(R.id.title);
            subtitleText = view.findViewById(R.id.subtitle);
            menuButton = view.findViewById(R.id.compiler);
        }
    }

    /**
     * Builds an adapter for the song list; context, groupMap and keys stay null, so group mode
     * shows no rows until setData is called.
     */
    public LocalMusicAdapter(ArrayList<Song> songs, boolean groupMode) {
        this.songs = songs;
        this.groupMode = groupMode;
    }

    /**
     * In group mode the callbacks get the group key and its songs with song null; in song mode key
     * and groupName are null and song is the clicked one.
     */
    public interface LocalMusicListener {
        void onItemClick(String key, int position, Song song, ArrayList<Song> songs, String groupName);
        void onMenuClick(String key, int position, Song song, ArrayList<Song> songs);
    }

    public void setListener(LocalMusicListener listener) {
        this.listener = listener;
    }
}
