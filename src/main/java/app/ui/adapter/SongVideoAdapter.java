/*
 * Shows either songs or videos in one RecyclerView list, switched by songMode. The songs
 * constructor and setSongs turn song mode on, while the video constructor and setVideos turn it
 * off. Each keeps the other list untouched, so getSongs or getVideos can still return it. Each row
 * gets a centered cover, a title and a subtitle, and row and menu clicks reach the listener with
 * the position plus either the song or the video.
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

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;

public class SongVideoAdapter extends RecyclerView.Adapter<SongVideoAdapter.SongVideoViewHolder> {
    /**
     * Used by ImageLoader to load covers in both modes.
     */
    public Context context;
    public ArrayList<Song> songs = null;
    public ArrayList<Video> videos = null;

    /**
     * Selects whether getItemCount and onBindViewHolder read songs or videos.
     */
    public boolean songMode = false;

    public SongVideoListener listener = null;

    @Override
    public SongVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_finder_music_item, viewGroup, false);
        return new SongVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongVideoViewHolder songViewHolder, final int position) {
        if (songMode) {
            final Song song = songs.get(position);
            ImageLoader.loadCentered(context, song.getCover(), songViewHolder.coverImage);
            // A null title or artist shows as empty text.
            songViewHolder.titleText.setText(song.getTitle() != null ? song.getTitle() : "");
            songViewHolder.subtitleText.setText(song.getArtist() != null ? song.getArtist() : "");

            songViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // In song mode video is always passed as null, so a listener can tell the
                        // modes apart by which argument is set.
                        listener.onMenuClick(position, song, null);
                    }
                }
            });

            songViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, song, null);
                    }
                }
            });
        } else if (!songMode) {
            final Video video = videos.get(position);
            ImageLoader.loadCentered(context, video.getCover(), songViewHolder.coverImage);
            // The video title is set as is; the author call is wrapped, so a NullPointerException
            // there is printed and binding goes on to the click handlers below.
            songViewHolder.titleText.setText(video.getTitle());
            try {
                songViewHolder.subtitleText.setText(video.getAuthor());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            songViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Mirrors song mode: song is null and video is the tapped one.
                        listener.onMenuClick(position, null, video);
                    }
                }
            });

            songViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, null, video);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the active list only; a null list counts as zero rows.
        if (songMode) return songs != null ? songs.size() : 0;
        if (!songMode) return videos != null ? videos.size() : 0;

        return 0;
    }


    /**
     * Starts in song mode; videos stays null until setVideos is called.
     */
    public SongVideoAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
        songMode = true;
    }

    /**
     * Replaces the songs and switches to song mode; videos is kept, and the full rebind covers the
     * change in both row count and row kind.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        this.songMode = true;
        notifyDataSetChanged();
    }

    public class SongVideoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView menuButton;

        public SongVideoViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverImage = view.findViewById(R.id.cover);
            titleText = view.findViewById(R.id.title);
            subtitleText = view.findViewById(R.id.subtitle);
            menuButton = view.findViewById(R.id.compiler);
        }
    }

    public interface SongVideoListener {
        void onItemClick(int position, Song song, Video video);
        void onMenuClick(int position, Song song, Video video);
    }

    public void setListener(SongVideoListener listener) {
        this.listener = listener;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    /**
     * Starts in video mode with the given list; songs stays null until setSongs is called.
     */
    public SongVideoAdapter(Context context, ArrayList<Video> videos, boolean video) {
        this.context = context;
        this.videos = videos;
        this.songMode = false;
    }

    /**
     * Replaces the videos, leaves song mode and rebinds all rows; songs is kept for getSongs.
     */
    public void setVideos(ArrayList<Video> videos, boolean isVideoListMode) {
        this.videos = videos;
        this.songMode = false;
        notifyDataSetChanged();
    }
}
