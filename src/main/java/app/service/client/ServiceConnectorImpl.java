/*
 * Implements ServiceConnector without a real connection. connect answers the listener
 * synchronously, before it returns, and getInstallReferrer always throws, so callers must not ask
 * for details after setup.
 */
package app.service.client;

import android.content.Context;

/**
 * Stands in for the connection to the Play Store's install-referrer service (an app-store host):
 * there is no store here, so every setup answers SERVICE_UNAVAILABLE and no details are held.
 */
public class ServiceConnectorImpl extends ServiceConnector {
    public static final int SERVICE_UNAVAILABLE = 1;

    /**
     * The context is ignored.
     */
    public ServiceConnectorImpl(Context context) {
    }

    @Override
    public void connect(InstallReferrerListener listener) {
        listener.onSetupFinished(SERVICE_UNAVAILABLE);
    }

    @Override
    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Service not connected.");
    }

    @Override
    public void disconnect() {
    }
}
