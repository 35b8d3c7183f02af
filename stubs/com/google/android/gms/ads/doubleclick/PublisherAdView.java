// Stand-in for Google Mobile Ads' banner view: never created, since no banner ever loads.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

/**
 * Here a plain View with only a constructor; the library's banner view is a ViewGroup that loads
 * and shows ads.
 */
public class PublisherAdView extends View {
    public PublisherAdView(Context context) {
        super(context);
    }
}
