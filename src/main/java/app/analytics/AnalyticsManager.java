// Stand-in for the app's analytics setup: there is nothing to start, events are only logged.
package app.analytics;

import android.content.Context;

public class AnalyticsManager {
    public void initAll(Context context) {
    }
}
