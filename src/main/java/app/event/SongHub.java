package app.event;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class SongHub {
    private static final SongHub instance = new SongHub();
    public ArrayList<SongListener> listeners = new ArrayList<>();

    public static SongHub getInstance() {
        return instance;
    }

    public interface SongListener {
        void onSongsLoaded(int position, ArrayList<Song> songs);

        void onSongAdded(Song song);

        void onVideoAdded(Video video);

        void onRefresh2();

        void onPositionChanged(int position);
    }

    public void addListener(SongListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(SongListener l) {
        listeners.remove(l);
    }

    public void dispatchSongsLoaded(int position, ArrayList<Song> songs) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onSongsLoaded(position, songs);
    }

    public void dispatchSongAdded(Song song) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onSongAdded(song);
    }

    public void dispatchVideoAdded(Video video) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onVideoAdded(video);
    }

    public void dispatchRefresh() {
        for (SongListener l : new ArrayList<>(listeners))
            l.onRefresh2();
    }

    public void dispatchPositionChanged(int position) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onPositionChanged(position);
    }
}
