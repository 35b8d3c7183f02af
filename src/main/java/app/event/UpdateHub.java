/*
 * Sends a bare update signal, with no data, to every listener held by the single shared instance,
 * in registration order. Adding an equal listener again is ignored, and dispatch uses a copy of
 * the list, so callbacks may change who is registered.
 */
package app.event;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class UpdateHub {
    private static final UpdateHub instance = new UpdateHub();
    public ArrayList<UpdateListener> listeners = new ArrayList<>();

    public static UpdateHub getInstance() {
        return instance;
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public void addListener(UpdateListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(UpdateListener l) {
        listeners.remove(l);
    }

    public void dispatchUpdate() {
        for (UpdateListener l : new ArrayList<>(listeners))
            l.onUpdate();
    }
}
