/*
 * Forwards previous, next, resume and pause commands to every listener held by the single shared
 * instance. Each listener implements all four callbacks, and adding an equal listener again is
 * ignored. Each dispatch walks a copy of the list in registration order. An exception thrown by
 * one listener ends that dispatch, so the listeners after it miss the call.
 */
package app.event;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class PlaybackHub {
    private static final PlaybackHub instance = new PlaybackHub();
    /**
     * The list is public, so code can add to it directly and bypass the duplicate check in
     * addListener.
     */
    public ArrayList<PlaybackListener> listeners = new ArrayList<>();

    public static PlaybackHub getInstance() {
        return instance;
    }

    public interface PlaybackListener {
        void onPrevious();

        void onNext();

        void onResume();

        void onPause();
    }

    public void addListener(PlaybackListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(PlaybackListener l) {
        listeners.remove(l);
    }

    public void dispatchPrevious() {
        for (PlaybackListener l : new ArrayList<>(listeners))
            l.onPrevious();
    }

    public void dispatchNext() {
        for (PlaybackListener l : new ArrayList<>(listeners))
            l.onNext();
    }

    public void dispatchResume() {
        for (PlaybackListener l : new ArrayList<>(listeners))
            l.onResume();
    }

    public void dispatchPause() {
        for (PlaybackListener l : new ArrayList<>(listeners))
            l.onPause();
    }
}
