package app.player.ui;

import java.util.ArrayList;

/**
 * Process-wide registry that sends the player bar's clicks to listeners in the order they were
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
    public void notifyPlayListClicked() {
        for (Listener l : listeners)
            l.onPlayListClicked();
    }

    public void notifyBarClicked() {
        for (Listener l : listeners)
            l.onBarClicked();
    }

    public interface Listener {
        void onPlayListClicked();

        void onBarClicked();
    }

    public void addListener(Listener l) {
        if (listeners.contains(l)) return;
        this.listeners.add(l);
    }

    public void removeListener(Listener l) {
        this.listeners.remove(l);
    }
}
