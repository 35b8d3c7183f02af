package com.quatetix.music.free.music.download.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.music.database.MusicDatabase;
import app.event.MediaEventHub;
import app.event.SongStateHub;

import g.b.a.e_2;
import g.b.a.i;
import g.b.a.n.c_2;

/**
 * Runs while started; binding is not supported because onBind returns null. Its only job is
 * keeping downloadListener registered.
 */
public class DownloadService extends Service {

    public c_2 downloadListener = new c_2() {
        @Override
        public void j(e_2 mediaEvent) {
            // Any failure in the writes or dispatches is printed and swallowed, so the event is
            // not retried.
            try {
                MusicDatabase.getInstance(DownloadService.this).updateDownloadFinished(mediaEvent.i(), "1");
                MusicDatabase.getInstance(DownloadService.this).updateDownloadUrl(mediaEvent.i(), mediaEvent.f());

                // Dispatched only after both database writes, so listeners see the updated record.
                MediaEventHub.getInstance().dispatchMediaEvent(mediaEvent);
                SongStateHub.getInstance().dispatchClear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void g(String s, e_2 mediaEvent, c_2.a info) {

        }

        @Override
        public void d(e_2 mediaEvent) {

        }

        @Override
        public void e(e_2 mediaEvent, float v, long l) {

        }

        @Override
        public void b(e_2 mediaEvent) {

        }

        @Override
        public void f(e_2 mediaEvent) {

        }

        @Override
        public void i(e_2 mediaEvent) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with removal in onDestroy using the same instance, so the listener does not
        // outlive the service.
        i.e(downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        i.h(downloadListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
