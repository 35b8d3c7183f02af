/*
 * Declares the calls that drive the video player service: filling, replacing and clearing its
 * playlist, picking an item by index, and showing, hiding, pausing or resuming the player. Stub
 * registers itself under DESCRIPTOR when it is built. asInterface, handed the IBinder the service
 * returns, finds that same object through queryLocalInterface and casts it, so calls go straight
 * to the object's methods.
 */
package com.quatetix.music.free.music.download.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.List;

/**
 * The video player service's interface. The service runs in the app's process, so Stub hands the
 * local object straight to the client.
 */
public interface IVideoPlayer extends IInterface {

    void addVideos(List<Video> videos) throws RemoteException;

    void clearPlayList() throws RemoteException;

    List<Video> getPlayList() throws RemoteException;

    Video getPlayingItem() throws RemoteException;

    void hidePlayer() throws RemoteException;

    boolean isPlayerBarShowing() throws RemoteException;

    void onPlayAction(String action) throws RemoteException;

    void pauseHomeAction() throws RemoteException;

    void playSpecifiedItem(int index) throws RemoteException;

    void removeItem(Video video) throws RemoteException;

    void resumeHomeAction() throws RemoteException;

    void resumePlayer() throws RemoteException;

    void setPlayList(List<Video> videos) throws RemoteException;

    void showPowerPlayer() throws RemoteException;

    abstract class Stub extends Binder implements IVideoPlayer {
        /**
         * Both the constructor and asInterface use this one constant, so the lookup in asInterface
         * always matches what the constructor attached.
         */
        private static final String DESCRIPTOR = "com.quatetix.music.free.music.download.common.IVideoPlayer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoPlayer asInterface(IBinder binder) {
            // queryLocalInterface yields null for a binder that did not attach this descriptor, so
            // callers get null both for a null binder and for one registered under another
            // descriptor.
            return binder == null ? null : (IVideoPlayer) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
