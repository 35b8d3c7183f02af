/*
 * A process-wide singleton that posts one timeout Runnable on the main looper. Call
 * setTimerMinutes before startTimer, since the delay is read only when the countdown starts. When
 * the timeout fires, it sends both stop events through TimerHub and sets the minutes back to 0.
 */
package app.util2.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.event.TimerHub;

/**
 * The sleep timer: when the set minutes run out, music and video stop and the minutes go back
 * to 0.
 */
public class SleepTimerManager {
    private static SleepTimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timerMinutes = 0;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            timerMinutes = 0;
            TimerHub.getInstance().dispatchMusicTimerStop();
            TimerHub.getInstance().dispatchVideoTimerStop();
        }
    };

    /**
     * The context is unused; synchronized makes concurrent first calls share one instance.
     */
    public static synchronized SleepTimerManager getInstance(Context context) {
        if (instance == null) instance = new SleepTimerManager();
        return instance;
    }

    public int getTimerMinutes() {
        return timerMinutes;
    }

    public void setTimerMinutes(int minutes) {
        timerMinutes = minutes;
    }

    /**
     * Starts the countdown from the set minutes, replacing one that runs.
     */
    public void startTimer() {
        handler.removeCallbacks(timeout);
        // 30 minutes gives 1800000 ms, and the long literal keeps the product from overflowing
        // int. With 0 minutes the timeout runs on the next main-loop pass.
        handler.postDelayed(timeout, timerMinutes * 60000L);
    }

    public void cancelTimer() {
        handler.removeCallbacks(timeout);
    }
}
