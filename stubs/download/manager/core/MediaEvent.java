/*
 * Per-url transfer record whose volatile fields Downloader's worker threads write while listeners
 * read them.
 */
package download.manager.core;

/** Stands in for the download library's transfer record (no registry serves it), keyed by its url. */
public class MediaEvent {
    public static final int STATUS_WAIT = 2;
    public static final int STATUS_START = 3;
    public static final int STATUS_PROGRESS = 4;
    public static final int STATUS_PAUSE = 5;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_FINISH = 7;

    private final String url;
    private final String path;
    volatile long totalSize;
    volatile long downloadedSize;
    volatile int status = STATUS_WAIT;
    volatile boolean paused;

    MediaEvent(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getId() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }
}
