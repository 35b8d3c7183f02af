// Stand-in for the app's interstitial ad layer: no ad is ever ready or shown.
package app.ads;

import android.content.Context;

public class AdManager {
    public static boolean adsEnabled = true;
    public static boolean skipNextAd = false;
    public static Runnable pendingTask = null;
    public static long minInterval = 60000L;

    public static boolean isFirstAdReady() {
        return false;
    }

    public static void loadFirstAd(Context context) {
    }

    public static boolean isSecondAdReady() {
        return false;
    }

    public static void loadSecondAd(Context context) {
    }

    public static boolean shouldShowAd() {
        return false;
    }

    public static void showFirstAd() {
    }

    public static void showSecondAd() {
    }
}
