/*
 * Wraps the Bundle that a referrer query returns and reads its install_referrer string from it.
 */
package app.service.client;

import android.os.Bundle;

/**
 * The install-referrer service's answer.
 */
public class ReferrerDetails {
    public final Bundle bundle;

    public ReferrerDetails(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getInstallReferrer() {
        // Null when the key is absent.
        return bundle.getString("install_referrer");
    }
}
