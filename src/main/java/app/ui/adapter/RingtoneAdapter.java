/*
 * Lists Song entries with title, subtitle and a fixed placeholder cover, and marks the row whose
 * URL equals selectedUrl. A tap reports the song's title and URL to the SongSelectListener; the
 * mark moves only when the caller hands the chosen URL back through setSelectedUrl, which redraws
 * every row.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {

    public SongSelectListener listener = null;
    public ArrayList<Song> songs = null;
    /**
     * Compared with each song's URL during binding to decide where the selection mark appears.
     */
    public String selectedUrl;

    public RingtoneAdapter(ArrayList<Song> songs, String selected) {
        this.songs = songs;
        selectedUrl = selected;
    }

    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, int position) {
        Song song = songs.get(position);
        // Every row shows the same placeholder image; no per-song cover is loaded here.
        holder.cover.setImageResource(R.mipmap.default_place);
        holder.title.setText(song.getTitle() == null ? "" : song.getTitle());
        holder.subtitle.setText(song.getSubtitle() == null ? "" : song.getSubtitle());
        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether marked or
        // not.
        if(song.getUrl().equals(selectedUrl)){
            holder.selectKey.setVisibility(ImageView.VISIBLE);
        }else {
            holder.selectKey.setVisibility(ImageView.INVISIBLE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onSongSelected(song.getTitle(), song.getUrl());
            }
        });
    }

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_ring_item, parent, false));
    }

    public void setListener(SongSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
        notifyDataSetChanged();
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the list makes getItemCount return 0, so a reattached list shows no rows until
        // setSongs supplies new ones; the listener is kept.
        songs = null;
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public ImageView selectKey;

        public RingtoneViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            selectKey = itemView.findViewById(R.id.selectKey);
        }
    }

    public interface SongSelectListener {
        void onSongSelected(String title, String url);
    }
}
