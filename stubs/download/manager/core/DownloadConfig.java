/*
 * Settings read by Downloader.init; build returns the builder's own object, so later setters still
 * change it.
 */
package download.manager.core;

/** Stands in for the download library's configuration (no registry serves it). */
public class DownloadConfig {
    String downloadDir;
    int taskCount;
    int retryCount;
    boolean debug;
    int connectTimeout;

    public static class Builder {
        private final DownloadConfig config = new DownloadConfig();

        public Builder setDownloadDir(String dir) {
            config.downloadDir = dir;
            return this;
        }

        public Builder setTaskCount(int count) {
            config.taskCount = count;
            return this;
        }

        public Builder setRetryCount(int count) {
            config.retryCount = count;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setConnectTimeout(int millis) {
            config.connectTimeout = millis;
            return this;
        }

        public DownloadConfig build() {
            return config;
        }
    }
}
