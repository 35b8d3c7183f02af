package app.event;

import com.quatetix.music.free.music.download.common.bean.Song;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class SongStateHub {
    private static final SongStateHub instance = new SongStateHub();
    public ArrayList<SongStateListener> listeners = new ArrayList<>();

    public static SongStateHub getInstance() {
        return instance;
    }

    public interface SongStateListener {
        void onText(String text);

        void onQuery(String query);

        void onClear();

        void onReset();

        void onSongChanged(Song song, boolean change);
    }

    public void addListener(SongStateListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(SongStateListener l) {
        listeners.remove(l);
    }

    public void dispatchText(String text) {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onText(text);
    }

    public void dispatchQuery(String query) {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onQuery(query);
    }

    public void dispatchClear() {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onClear();
    }

    public void dispatchReset() {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onReset();
    }

    public void dispatchSongChanged(Song song, boolean change) {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onSongChanged(song, change);
    }
}
