/*
 * Fans out playback events to registered listeners through one shared instance obtained from
 * getInstance. Callers register with addListener, which ignores a listener already present by
 * equals. The three notify methods call every registered listener in registration order. The list
 * has no synchronization.
 */
package app.player;

import com.quatetix.music.free.music.download.common.bean.Song;

import java.util.ArrayList;

public class PlaybackListeners {
    
    public static class PlaybackListenersHolder{
        public static PlaybackListeners instance = new PlaybackListeners();
        public static PlaybackListeners get(){
            return instance;
        }
    }

    //加载的时候不会马上实例化
    public PlaybackListeners(){

    }

    public static PlaybackListeners getInstance(){
        return PlaybackListenersHolder.get();
    }
    
    public ArrayList<PlaybackListener> listeners = new ArrayList<PlaybackListener>();

    public interface PlaybackListener{
        void onPlayStateChanged(String state);
        void onSongChanged(Song song);
        void onProgress(int pos, int max);
    }

    public void notifyPlayStateChanged(String state){
        // A listener must not add or remove listeners from inside a callback, because the for-each
        // iterator would throw ConcurrentModificationException.
        for(PlaybackListener l : listeners){
            l.onPlayStateChanged(state);
        }

    }
    public void notifyProgress( int pos, int max){
        for(PlaybackListener l : listeners){
            l.onProgress(pos,max);
        }

    }
    public void notifySongChanged(Song song) {
        for(PlaybackListener l : listeners){
            l.onSongChanged(song);
        }
    }

    public void addListener(PlaybackListener l){
        if(listeners.contains(l))
            return;
        listeners.add(l);
    }
    public void removeListener(PlaybackListener l){
        listeners.remove(l);
    }

}
