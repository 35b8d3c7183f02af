/*
 * A single main-looper Handler is created when the class first loads and is returned to every
 * caller, so its runnables run on the main thread.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper, so that what one screen posts another can remove.
 */
public class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getInstance() {
        return handler;
    }
}
