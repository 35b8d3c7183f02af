/*
 * A binder interface for controlling the music service: playlist editing, playback commands,
 * seeking, audio effects and callback registration. Stub attaches itself under DESCRIPTOR, so
 * asInterface on a binder from the same process returns that Stub directly, and calls run as plain
 * Java calls.
 */
package com.quatetix.music.free.music.download.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.quatetix.music.free.music.download.common.bean.Song;

import java.util.List;

/**
 * The music service's interface. The service runs in the app's process, so the binder is the
 * local Stub itself.
 */
public interface IMusicPlayer extends IInterface {

    abstract class Stub extends Binder implements IMusicPlayer {
        public static final String DESCRIPTOR = "com.quatetix.music.free.music.download.common.IMusicPlayer";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicPlayer asInterface(IBinder obj) {
            if (obj == null) return null;
            // No proxy is built. queryLocalInterface returns null for a binder from another
            // process or one with a different descriptor, so asInterface then returns null.
            return (IMusicPlayer) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Each method declares RemoteException, as binder interfaces do, so callers must handle it
     * even for local calls.
     */
    void setDataSource(String path) throws RemoteException;

    void loadBassBoost() throws RemoteException;

    void loadEqualizer() throws RemoteException;

    void applyEqualizerPreset() throws RemoteException;

    void seekTo(int progress) throws RemoteException;

    void playSpecifiedItem(int position) throws RemoteException;

    Song getCurrentSong() throws RemoteException;

    String getPlayState() throws RemoteException;

    void setPlayList(List<Song> songs) throws RemoteException;

    void removeSong(Song song) throws RemoteException;

    void insertSongsAfterCurrent(List<Song> songs) throws RemoteException;

    void sendCommand(int command) throws RemoteException;

    void fillSong(Song song) throws RemoteException;

    void setPlayMode(String mode) throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    void setEqualizerBandLevel(int band, int level) throws RemoteException;

    void setEqualizerEnabled(boolean enabled) throws RemoteException;

    void clearPlayList() throws RemoteException;

    void moveSong(int from, int to) throws RemoteException;

    List<Song> getPlayList() throws RemoteException;

    void registerCallback(MusicPlayerCallback callback) throws RemoteException;

    void unregisterCallback(MusicPlayerCallback callback) throws RemoteException;
}
