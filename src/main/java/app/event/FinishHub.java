/*
 * Relays the cross-promo-ready signal to every listener held by the single shared instance, in
 * registration order. Dispatch walks a copy of the list, so a callback may register or remove
 * listeners, and the change takes effect from the next dispatch.
 */
package app.event;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class FinishHub {
    private static final FinishHub instance = new FinishHub();
    public ArrayList<FinishListener> listeners = new ArrayList<>();

    public static FinishHub getInstance() {
        return instance;
    }

    public interface FinishListener {
        void onCrossPromoReady();
    }

    public void addListener(FinishListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(FinishListener l) {
        listeners.remove(l);
    }

    public void dispatchCrossPromoReady() {
        for (FinishListener l : new ArrayList<>(listeners))
            l.onCrossPromoReady();
    }
}
