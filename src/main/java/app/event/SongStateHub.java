/*
 * Sends playlist, download and song-state changes to every listener held by the single shared
 * instance, in registration order. Every listener implements all five callbacks, even those it
 * does not need. Adding an equal listener twice is ignored, and each dispatch walks a copy of the
 * list, so callbacks may register or remove listeners. An exception thrown by one listener stops
 * that dispatch for the listeners after it.
 */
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
        void onMusterChanged(String musterId);

        void onMusterChangedByName(String name);

        void onDownloadsChanged();

        void onMusterCreated();

        void onSongChanged(Song song, boolean change);
    }

    public void addListener(SongStateListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(SongStateListener l) {
        listeners.remove(l);
    }

    /**
     * musterId is forwarded exactly as given, including null; the hub does no lookup and no
     * checking.
     */
    public void dispatchMusterChanged(String musterId) {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onMusterChanged(musterId);
    }

    public void dispatchMusterChangedByName(String name) {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onMusterChangedByName(name);
    }

    public void dispatchDownloadsChanged() {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onDownloadsChanged();
    }

    public void dispatchMusterCreated() {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onMusterCreated();
    }

    /**
     * song and change pass through unchanged; the hub gives change no meaning of its own.
     */
    public void dispatchSongChanged(Song song, boolean change) {
        for (SongStateListener l : new ArrayList<>(listeners))
            l.onSongChanged(song, change);
    }
}
