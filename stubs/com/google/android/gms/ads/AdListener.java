// Stand-in for Google Mobile Ads' AdListener: no ad is ever loaded, so nothing calls it.
package com.google.android.gms.ads;

/**
 * A concrete class here; the library's AdListener is abstract, though its callbacks are likewise
 * empty.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
