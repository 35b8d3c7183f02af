/*
 * Announces that the player collapsed to every listener held by the single shared instance, in
 * registration order. The list keeps a reference to each listener until removeListener is called,
 * and adding an equal listener a second time is ignored.
 */
package app.event;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class ReleaseHub {
    private static final ReleaseHub instance = new ReleaseHub();
    public ArrayList<ReleaseListener> listeners = new ArrayList<>();

    public static ReleaseHub getInstance() {
        return instance;
    }

    public interface ReleaseListener {
        void onPlayerCollapsed();
    }

    public void addListener(ReleaseListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(ReleaseListener l) {
        listeners.remove(l);
    }

    public void dispatchPlayerCollapsed() {
        for (ReleaseListener l : new ArrayList<>(listeners))
            l.onPlayerCollapsed();
    }
}
