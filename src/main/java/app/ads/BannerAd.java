// Stand-in for the app's banner ad: it never loads, so the listener is never called.
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BannerAd {
    public void load(AdListener listener) {
    }

    public PublisherAdView getAdView() {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
