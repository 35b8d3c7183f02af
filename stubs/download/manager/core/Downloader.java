/*
 * Transfers run on a fixed pool of taskCount threads, and each url keeps one MediaEvent in a
 * shared map. Every status change is posted to all listeners through the main-thread handler. init
 * must run first, because submit and post use config, executor and handler.
 */
package download.manager.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import download.manager.core.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stands in for the download library (no registry serves it): each url is one transfer into the
 * download folder, run with OkHttp on a background thread; listeners are called on the main thread.
 * A paused transfer resumes with a Range request from the bytes already written.
 */
public class Downloader {
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, MediaEvent> events = new ConcurrentHashMap<>();
    private static Handler handler;
    private static DownloadConfig config;
    private static OkHttpClient client;
    private static ExecutorService executor;

    private interface Call {
        void on(DownloadListener listener);
    }

    public static void init(DownloadConfig downloadConfig) {
        config = downloadConfig;
        handler = new Handler(Looper.getMainLooper());
        events.clear();
        client = new OkHttpClient.Builder().connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS).build();
        executor = Executors.newFixedThreadPool(config.taskCount);
    }

    public static void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public static MediaEvent getEvent(String url) {
        return events.get(url);
    }

    public static void start(String url) {
        submit(url, false);
    }

    public static void resume(String url) {
        submit(url, true);
    }

    public static void pause(String url) {
        MediaEvent event = events.get(url);
        if (event != null) {
            event.paused = true;
        }
    }

    private static void submit(final String url, final boolean resume) {
        MediaEvent known = events.get(url);
        // A finished url started again is a new transfer from the first byte, replacing its file.
        final boolean again = known != null && known.status == MediaEvent.STATUS_FINISH;
        final MediaEvent event = known != null && !again ? known
                : new MediaEvent(url, new File(config.downloadDir, Uri.parse(url).getLastPathSegment()).getPath());
        events.put(url, event);
        event.paused = false;
        event.status = MediaEvent.STATUS_WAIT;
        post(l -> l.onWait(event));
        executor.execute(() -> run(event, resume && !again));
    }

    // Transfers of one url run one at a time; failures are retried from the bytes already written.
    private static void run(final MediaEvent event, boolean resume) {
        synchronized (event) {
            if (event.status == MediaEvent.STATUS_FINISH) return;
            Exception error = null;
            for (int attempt = 0; attempt <= config.retryCount; attempt++) {
                try {
                    transfer(event, resume || attempt > 0);
                    return;
                } catch (IOException e) {
                    error = e;
                    if (config.debug) Log.d("Downloader", event.getId(), e);
                }
            }
            event.status = MediaEvent.STATUS_ERROR;
            final DownloadListener.Reason reason = new DownloadListener.Reason(error);
            post(l -> l.onError(event.getId(), event, reason));
        }
    }

    private static void transfer(final MediaEvent event, boolean resume) throws IOException {
        File file = new File(event.getPath());
        file.getParentFile().mkdirs();
        // A resume sends a Range from the file's current length. Any reply other than 206 carries
        // the whole body, so offset drops to 0 and the file is overwritten. For example, with 5000
        // bytes written, a 206 carrying 3000 more bytes gives totalSize 8000.
        long offset = resume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(event.getId());
        if (offset > 0) request.header("Range", "bytes=" + offset + "-");
        event.status = MediaEvent.STATUS_START;
        post(l -> l.onStart(event));
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) offset = 0;
            event.totalSize = offset + response.body().contentLength();
            event.downloadedSize = offset;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                int percent = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    event.downloadedSize += n;
                    final int progress = (int) (event.downloadedSize * 100 / event.totalSize);
                    final long size = event.downloadedSize;
                    if (progress != percent) {
                        percent = progress;
                        event.status = MediaEvent.STATUS_PROGRESS;
                        post(l -> l.onProgress(event, progress, size));
                    }
                    if (event.paused && event.downloadedSize < event.totalSize) {
                        event.status = MediaEvent.STATUS_PAUSE;
                        post(l -> l.onPause(event));
                        return;
                    }
                }
            }
        }
        event.status = MediaEvent.STATUS_FINISH;
        post(l -> l.onFinish(event));
    }

    private static void post(final Call call) {
        handler.post(() -> {
            for (DownloadListener listener : listeners) {
                call.on(listener);
            }
        });
    }
}
