// Stand-in for the app's event tracking: every event is only logged, through logEvent.
package app.util2;

import android.content.Context;
import android.util.Log;

/**
 * Every overload and alias ends in logEvent with a context, category and value, which writes one
 * info line tagged AdTracker; the Context is never read.
 */
public class AdTracker {
    public static void logEvent(Context context, String category, String value) {
        Log.i("AdTracker", category + ": " + value);
    }

    public static void logEvent(Context context, String category) {
        // An absent value logs as the category followed by a colon and a space.
        logEvent(context, category, "");
    }

    public static void logEventValue(Context context, String category, String value) {
        logEvent(context, category, value);
    }

    public static void track(Context context, String category, String value) {
        logEvent(context, category, value);
    }

    public static void trackEvent(Context context, String category, String value) {
        logEvent(context, category, value);
    }

    public static void saveReferrer(Context context, String key, String referrer) {
        // The key serves as the category, so the referrer is only logged, not stored.
        logEvent(context, key, referrer);
    }
}
