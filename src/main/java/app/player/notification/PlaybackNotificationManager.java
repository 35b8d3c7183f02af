/*
 * Keeps one process-wide PlaybackNotification, created lazily with the first context passed in,
 * and routes song, play-state and cancel requests to it. Each entry point catches
 * NullPointerException, so such a failure from the helper is logged rather than thrown.
 */
package app.player.notification;

import android.content.Context;

import com.quatetix.music.free.music.download.common.bean.Song;

public class PlaybackNotificationManager {

    public static class NotificationManagerHolder{
        public static PlaybackNotificationManager instance = new PlaybackNotificationManager();
        public static PlaybackNotificationManager get(){
            return instance;
        }
    }
    //加载的时候不会马上实例化
    public PlaybackNotificationManager(){

    }

    public static PlaybackNotificationManager getInstance(){
        return PlaybackNotificationManager.NotificationManagerHolder.get();
    }
    
    /**
     * Created once and then reused; the context given at creation stays in it even if later calls
     * pass another.
     */
    public PlaybackNotification notificationHelper = null;

    /**
     * 取消通知
     */
    public void cancel(Context c) {
        try {
            // Creates the helper if needed, so cancelling before anything was shown still cancels
            // id 101.
            getNotificationHelper(c);
            notificationHelper.cancel(c);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取PlaybackNotification
     */
    public final PlaybackNotification getNotificationHelper(Context c)
            throws NullPointerException {
        if (notificationHelper == null){
            notificationHelper = new PlaybackNotification(c);
        }
        return notificationHelper;
    }

    public void updateNotification(Context context, boolean playing, boolean cancel) {
        try {
            // Unlike cancel, this branch does not create a helper just to cancel it.
            if (cancel) {
                if (notificationHelper != null) {
                    notificationHelper.cancel(context);
                }
            } else {
                getNotificationHelper(context);
                // playing picks the playing icon when true and the paused icon when false.
                notificationHelper.setPlaying(context, playing);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setSong(Context context, Song song) {
        try {
            getNotificationHelper(context);
            notificationHelper.setSong(context, song);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
