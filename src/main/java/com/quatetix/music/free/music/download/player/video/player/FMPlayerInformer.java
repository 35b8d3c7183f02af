/*
 * Keeps a single shared list of callbacks and passes each player event to all of them, so several
 * screens can watch one player. The one instance is created when Holder is first loaded and is
 * reached through getInstance. Callers register a callback, receive every notify call in
 * registration order, and unregister when done. The list is a plain ArrayList with no locking, and
 * PlayerView posts its notifications to the player view's thread before calling in here.
 */
package com.quatetix.music.free.music.download.player.video.player;

import java.util.ArrayList;

/** 广播播放器信息的给其他的fgm**/
public class FMPlayerInformer {
    /**
     * Delivery order is registration order. A callback must not register or unregister from inside
     * a notification, because the for-each loops would then throw ConcurrentModificationException.
     */
    private ArrayList<OnFMPlayerCallback> list = new ArrayList<>();


    public interface OnFMPlayerCallback {
        void onJsPause();
        void onJsResume();
        void logs(String log);
        void onApiChange(String arg);
        void onCurrentSecond(double seconds);
        void onDuration(double duration);
        void onError(String error);
        void onPlaybackQualityChange(String quality);
        void onPlaybackRateChange(String rate);
        void onReady();
        void onStateChange(YoutubePlayerView.STATE state);
    }

    public static final FMPlayerInformer getInstance(){
        return FMPlayerInformer.Holder.instance;
    }

    public void notifyJsPause(){
        for (OnFMPlayerCallback l : list){
            l.onJsPause();
        }
    }

    public void notifyJsResume(){
        for (OnFMPlayerCallback l : list){
            l.onJsResume();
        }
    }

    public void notifyLogs(String log){
        for (OnFMPlayerCallback l : list){
            l.logs(log);
        }
    }

    public void notifyOnApiChange(String arg){
        for (OnFMPlayerCallback l : list){
            l.onApiChange(arg);
        }
    }

    public void notifyOnCurrentSecond(double seconds){
        for (OnFMPlayerCallback l : list){
            l.onCurrentSecond(seconds);
        }
    }

    public void notifyOnDuration(double duration){
        for (OnFMPlayerCallback l : list){
            l.onDuration(duration);
        }
    }

    public void notifyOnError(String error){
        for (OnFMPlayerCallback l : list){
            l.onError(error);
        }
    }

    public void notifyOnPlaybackQualityChange(String quality){
        for (OnFMPlayerCallback l : list){
            l.onPlaybackQualityChange(quality);
        }
    }

    public void notifyOnPlaybackRateChange(String rate){
        for (OnFMPlayerCallback l : list){
            l.onPlaybackRateChange(rate);
        }
    }

    public void notifyOnReady(){
        for (OnFMPlayerCallback l : list){
            l.onReady();
        }
    }
    public void notifyOnStateChange(YoutubePlayerView.STATE state){
        for (OnFMPlayerCallback l : list){
            l.onStateChange(state);
        }
    }

    public void registerFMPlayerInformer(OnFMPlayerCallback callback){
        // contains compares with equals, so registering the same callback twice leaves one entry,
        // and that callback is notified once per event.
        if (list.contains(callback))return;
        list.add(callback);
    }

    public void unregisterFMPlayerInformer(OnFMPlayerCallback callback){
        // Removing a callback that was never registered changes nothing.
        list.remove(callback);
    }

    private FMPlayerInformer(){

    }

    /**
     * The instance is built when this holder class is first initialized, which the JVM does once
     * and under its own class-init lock.
     */
    public static final class Holder{
        private static FMPlayerInformer instance = new FMPlayerInformer();

        private Holder(){

        }
    }
}
