/*
 * The callback pair through which a connector reports its setup result or a disconnect.
 */
package app.service.client;

/**
 * Results of ServiceConnector.connect: the setup's response code, or a lost connection.
 */
public interface InstallReferrerListener {
    void onSetupFinished(int response);

    void onServiceDisconnected();
}
