/*
 * Passes each MediaEvent to every listener held by the single shared instance, in registration
 * order. All listeners receive the same event object, so a listener that changes it changes what
 * later listeners see. Iteration runs over a copy of the list, so callbacks can register or remove
 * listeners without disturbing the loop.
 */
package app.event;

import download.manager.core.MediaEvent;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class MediaEventHub {
    private static final MediaEventHub instance = new MediaEventHub();
    public ArrayList<MediaEventListener> listeners = new ArrayList<>();

    public static MediaEventHub getInstance() {
        return instance;
    }

    public interface MediaEventListener {
        void onMediaEvent(MediaEvent event);
    }

    public void addListener(MediaEventListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(MediaEventListener l) {
        listeners.remove(l);
    }

    public void dispatchMediaEvent(MediaEvent event) {
        for (MediaEventListener l : new ArrayList<>(listeners))
            l.onMediaEvent(event);
    }
}
