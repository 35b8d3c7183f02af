/*
 * Binds to MusicPlayerService and exposes its IMusicPlayer binder as plain method calls through a
 * process-wide instance. connect must run first: it stores the context and starts an asynchronous
 * bind. Until the ServiceConnection reports the connection, every command is dropped and every
 * getter returns null. Once connected, the registered callback relays play-state, song and
 * progress events to PlaybackListeners, the player bar and, for song changes, SongStateHub.
 */
package app.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quatetix.music.free.music.download.common.IMusicPlayer;
import com.quatetix.music.free.music.download.common.MusicPlayerCallback;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.player.music.MusicPlayerService;

import app.event.SongStateHub;
import app.player.ui.PlayerBarHolder;

import java.util.ArrayList;
import java.util.List;

public class PlayerClient {
  
    /**
     * The JVM initializes this holder class once, on first access through getInstance, so
     * getInstance always returns that one instance.
     */
    public static class PlayerClientHolder{
        public static PlayerClient instance = new PlayerClient();
        public static PlayerClient get(){
            return instance;
        }
    }

    //加载的时候不会马上实例化
    public PlayerClient(){

    }

    public static PlayerClient getInstance(){
        return PlayerClientHolder.get();
    }

    /**
     * bound and player are set together on connect and cleared together on disconnect; every call
     * below checks both.
     */
    public boolean bound = false;
    public IMusicPlayer player = null;
    /**
     * Context from the latest connect; the callbacks pass it to the player bar, and it is null
     * before connect.
     */
    public Context context;

    public ServiceConnection connection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service lives in this process.
            player = IMusicPlayer.Stub.asInterface(service);
            bound = true;
            try {
                // Registration has to happen here, not in connect, because the player reference
                // exists only after this callback; a RemoteException leaves the client bound but
                // receiving no events.
                player.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            player = null;
        }
    };

    /**
     * The service invokes these methods; each one updates the listeners before the player bar and
     * passes the context from the last connect.
     */
    public MusicPlayerCallback callback = new MusicPlayerCallback.Stub() {

        @Override
        public void onPlayStateChanged(String state) throws RemoteException {
            PlaybackListeners.getInstance().notifyPlayStateChanged(state);
            PlayerBarHolder.getInstance().setPlayState(context, state);
        }

        @Override
        public void onSongChanged(Song song) throws RemoteException {
            PlaybackListeners.getInstance().notifySongChanged(song);
            SongStateHub.getInstance().dispatchSongChanged(song, true);
            PlayerBarHolder.getInstance().setSong(context, song);
        }

        @Override
        public void onProgressUpdate(int pos, int duration) throws RemoteException {
            PlaybackListeners.getInstance().notifyProgress(pos, duration);
            PlayerBarHolder.getInstance().setProgress(context, pos, duration);
        }
    };

    /**
     * Like every command below, it does nothing when not connected and logs and swallows a
     * RemoteException, so callers get no signal of failure.
     */
    public void insertSongsAfterCurrent(ArrayList<Song> songs){
        try {
            if (bound && player!=null)
                player.insertSongsAfterCurrent(songs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void connect(Context context){
        this.context = context;
        // The bind is skipped while a live connection exists. Otherwise state is cleared first, so
        // calls stay no-ops until onServiceConnected fires; BIND_AUTO_CREATE creates the service
        // if it is not running.
        if(!bound || player==null){
            bound  = false;
            player = null;
            context.bindService(new Intent(context,MusicPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void loadBassBoost(){
        if(bound && player!=null){
            try {
                player.loadBassBoost();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void loadEqualizer(){
        if(bound && player!=null){
            try {
                player.loadEqualizer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when unbound and when the remote call throws, so null does not distinguish
     * the two cases.
     */
    public Song getCurrentSong(){

        if(bound && player!=null){
            try {
                return player.getCurrentSong();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null when unbound or on RemoteException, as with getCurrentSong.
     */
    public List<Song> getPlayList(){
        if(bound && player!=null){
            try {
                return player.getPlayList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the service's play state, or null under the same conditions as getCurrentSong.
     */
    public String getPlayState(){
        if(bound && player!=null){
            try {
                return player.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * command is forwarded unchecked; its meaning is defined by the service.
     */
    public void sendCommand(int command){
        if(bound && player!=null){
            try {
                player.sendCommand(command);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playItem(int pos){
        if(bound && player!=null){
            try {
                player.playSpecifiedItem(pos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void seekTo(int position){
        if(bound && player!=null){
            try {
                player.seekTo(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlaylist(ArrayList<Song> list){
        if(bound && player!=null){
            try {
                player.setPlayList(list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayMode(String mode){
        if(bound && player!=null){
            try {
                player.setPlayMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * band and level go to the service unchanged; no range check is done here.
     */
    public void setEqualizerBandLevel(int band, int level){
        if(bound && player!=null){
            try {
                player.setEqualizerBandLevel(band, level);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void setEqualizerEnabled(boolean enabled){
        if(bound && player!=null){
            try {
                player.setEqualizerEnabled(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
