package download.manager.core.listener;

import download.manager.core.MediaEvent;

/** Stands in for the download library's listener (no registry serves it); called on the main thread. */
public interface DownloadListener {

    void onStart(MediaEvent event);

    void onWait(MediaEvent event);

    void onPause(MediaEvent event);

    void onProgress(MediaEvent event, float progress, long size);

    void onError(String id, MediaEvent event, Reason reason);

    void onFinish(MediaEvent event);

    void onRemove(MediaEvent event);

    /** Why a transfer failed. */
    class Reason {
        public final Exception error;

        public Reason(Exception error) {
            this.error = error;
        }
    }
}
