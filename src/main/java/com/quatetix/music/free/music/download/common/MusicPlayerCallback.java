/*
 * Declares the events a music service pushes to a registered client: a play-state string, the new
 * current song, and a position against a duration. Stub attaches itself under the public
 * DESCRIPTOR, so a binder built from it can be matched by that key; implementers supply the three
 * event methods.
 */
package com.quatetix.music.free.music.download.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.quatetix.music.free.music.download.common.bean.Song;

/**
 * Events the music service sends to its clients, in the app's process.
 */
public interface MusicPlayerCallback extends IInterface {

    abstract class Stub extends Binder implements MusicPlayerCallback {
        public static final String DESCRIPTOR = "com.quatetix.music.free.music.download.common.MusicPlayerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onPlayStateChanged(String state) throws RemoteException;

    void onSongChanged(Song song) throws RemoteException;

    void onProgressUpdate(int pos, int duration) throws RemoteException;
}
