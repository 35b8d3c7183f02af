/*
 * Tells every listener held by the single shared instance that the music timer or the video timer
 * has stopped, using two separate callbacks. Every listener implements both callbacks and receives
 * both kinds of call. Dispatch walks a copy of the list in registration order.
 */
package app.event;

import java.util.ArrayList;

/**
 * Process-wide registry that passes each dispatch to its listeners in the order they were added.
 */
public class TimerHub {
    private static final TimerHub instance = new TimerHub();
    public ArrayList<TimerListener> listeners = new ArrayList<>();

    public static TimerHub getInstance() {
        return instance;
    }

    public interface TimerListener {
        void onMusicTimerStop();

        void onVideoTimerStop();
    }

    public void addListener(TimerListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(TimerListener l) {
        listeners.remove(l);
    }

    public void dispatchMusicTimerStop() {
        for (TimerListener l : new ArrayList<>(listeners))
            l.onMusicTimerStop();
    }

    public void dispatchVideoTimerStop() {
        for (TimerListener l : new ArrayList<>(listeners))
            l.onVideoTimerStop();
    }
}
