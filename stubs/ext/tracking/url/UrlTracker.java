// Stand-in for the URL tracking library: the URL is only logged, nothing is sent.
package ext.tracking.url;

import android.util.Log;

public class UrlTracker {
    public static void track(String url) {
        Log.i("UrlTracker", "" + url);
    }
}
