/*
 * Relays cancel, toggle-play and next requests to every listener held by the single shared
 * instance. addListener skips a listener that is already present by equals, so registering twice
 * still yields one call per dispatch. Each dispatch loops over a copy of the list, so a callback
 * may add or remove listeners. A listener removed during a callback still gets the current
 * dispatch if it comes later in the copy.
 */
package app.event;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class CancelHub {
    private static final CancelHub instance = new CancelHub();
    public ArrayList<CancelListener> listeners = new ArrayList<>();

    public static CancelHub getInstance() {
        return instance;
    }

    public interface CancelListener {
        void onCancel();

        void onTogglePlay();

        void onNext();
    }

    public void addListener(CancelListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(CancelListener l) {
        listeners.remove(l);
    }

    public void dispatchCancel() {
        for (CancelListener l : new ArrayList<>(listeners))
            l.onCancel();
    }

    public void dispatchTogglePlay() {
        for (CancelListener l : new ArrayList<>(listeners))
            l.onTogglePlay();
    }

    public void dispatchNext() {
        for (CancelListener l : new ArrayList<>(listeners))
            l.onNext();
    }
}
