package app.service.client;

import android.content.Context;
import android.os.RemoteException;

public abstract class ServiceConnector {

    /**
     * Entry point; the builder only carries the Context.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        public final Context context;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds a {@link ServiceConnector}. A valid {@link Context} must be set.
         * @return a {@link ServiceConnector} with the parameters supplied.
         */
        public ServiceConnector build() {
            // A null Context is rejected when build() is called, not when the builder is created.
            if (this.context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new ServiceConnectorImpl(this.context);
        }
    }

    public abstract void disconnect();

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    /**
     * Results arrive through the listener; getService is meant for use after connecting.
     */
    public abstract void connect(InstallReferrerListener listener);

}
