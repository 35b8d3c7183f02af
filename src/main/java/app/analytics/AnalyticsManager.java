package app.analytics;

import android.content.Context;

/**
 * Stand-in for the app's analytics setup: there is nothing to start, events are only logged.
 */
public class AnalyticsManager {
    public void initAll(Context context) {
    }
}
