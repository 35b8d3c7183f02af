/*
 * Keeps the music database in step with finished downloads while the service is alive. onCreate
 * registers one listener with Downloader and onDestroy removes it, so completions are recorded
 * only between those two calls. On a finish, the listener stores the finished flag and the saved
 * file path for the song id, then notifies both event hubs so other parts of the app can refresh.
 */
package com.quatetix.music.free.music.download.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.music.database.MusicDatabase;
import app.event.MediaEventHub;
import app.event.SongStateHub;

import download.manager.core.Downloader;
import download.manager.core.MediaEvent;
import download.manager.core.listener.DownloadListener;

public class DownloadService extends Service {

    /**
     * Only onFinish does any work; errors, progress, pauses and removals leave the database
     * unchanged.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onFinish(MediaEvent mediaEvent) {
            // The rows are written before the hubs are notified, so anything reacting to those
            // events reads the updated row. An exception is printed and swallowed rather than
            // thrown back into Downloader, and a failure in an early step skips every step after
            // it.
            try {
                MusicDatabase.getInstance(DownloadService.this).updateDownloadFinished(mediaEvent.getId(), "1");
                MusicDatabase.getInstance(DownloadService.this).updateDownloadUrl(mediaEvent.getId(), mediaEvent.getPath());

                MediaEventHub.getInstance().dispatchMediaEvent(mediaEvent);
                SongStateHub.getInstance().dispatchDownloadsChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(String id, MediaEvent mediaEvent, DownloadListener.Reason reason) {

        }

        @Override
        public void onStart(MediaEvent mediaEvent) {

        }

        @Override
        public void onProgress(MediaEvent mediaEvent, float progress, long size) {

        }

        @Override
        public void onWait(MediaEvent mediaEvent) {

        }

        @Override
        public void onPause(MediaEvent mediaEvent) {

        }

        @Override
        public void onRemove(MediaEvent mediaEvent) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Downloader.addListener(downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Downloader.removeListener(downloadListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it runs only as a started
        // service.
        return null;
    }
}
