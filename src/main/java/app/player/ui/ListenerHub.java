package app.player.ui;

import java.util.ArrayList;

/**
 * Process-wide registry that sends start and stop events to listeners in the order they were
 * added. addListener skips a listener that is already present.
 */
public class ListenerHub {
    public ArrayList<Listener> listeners = new ArrayList<>();

    public static class Holder {
        public static ListenerHub instance = new ListenerHub();

        public static ListenerHub getInstance() {
            return instance;
        }
    }

    public static ListenerHub getInstance() {
        return Holder.getInstance();
    }

    /**
     * Callbacks must not add or remove listeners. The for-each over the ArrayList would throw
     * ConcurrentModificationException.
     */
    public void notifyStart() {
        for (Listener l : listeners)
            l.onStart2();
    }

    public void notifyStop() {
        for (Listener l : listeners)
            l.onStop2();
    }

    public interface Listener {
        void onStart2();

        void onStop2();
    }

    public void addListener(Listener l) {
        if (listeners.contains(l)) return;
        this.listeners.add(l);
    }

    public void removeListener(Listener l) {
        this.listeners.remove(l);
    }
}
