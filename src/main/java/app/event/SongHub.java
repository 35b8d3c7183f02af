/*
 * Broadcasts song and video changes to every listener held by the single shared instance:
 * deletions, a local rescan and a position change. Every listener implements all five callbacks
 * and receives each dispatch in registration order. Dispatches iterate over a copy of the list, so
 * a callback can add or remove listeners. A listener removed during a dispatch still gets the
 * current call if it comes later in the copy.
 */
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
        void onSongsDeleted(int groupType, ArrayList<Song> songs);

        void onSongDeleted(Song song);

        void onVideoDeleted(Video video);

        void onLocalMusicRescanned();

        void onPositionChanged(int position);
    }

    public void addListener(SongListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(SongListener l) {
        listeners.remove(l);
    }

    /**
     * The same songs list is handed to each listener in turn, so a listener that edits it changes
     * what later listeners receive.
     */
    public void dispatchSongsDeleted(int groupType, ArrayList<Song> songs) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onSongsDeleted(groupType, songs);
    }

    public void dispatchSongDeleted(Song song) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onSongDeleted(song);
    }

    public void dispatchVideoDeleted(Video video) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onVideoDeleted(video);
    }

    public void dispatchLocalMusicRescanned() {
        for (SongListener l : new ArrayList<>(listeners))
            l.onLocalMusicRescanned();
    }

    /**
     * position is passed through as given; this class puts no range on it.
     */
    public void dispatchPositionChanged(int position) {
        for (SongListener l : new ArrayList<>(listeners))
            l.onPositionChanged(position);
    }
}
