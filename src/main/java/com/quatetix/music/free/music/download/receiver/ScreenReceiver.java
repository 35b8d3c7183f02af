/*
 * Starts MusicLockScreenActivity on screen-on, user-present or power-connected broadcasts. It does
 * so only if the lock-screen preference is on, a current song exists and the play state is
 * "PLAYING". NannyService also registers this receiver for screen-off and power-disconnected, and
 * those actions fall through with no effect.
 */
package com.quatetix.music.free.music.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.MusicLockScreenActivity;

import app.util2.Prefs;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 事件拦截过滤
        String action = intent.getAction();
        // 判断当前设置状态
        boolean setting = Prefs.getBoolean(context, "_tag_music_lock_screen_", false);
        if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_POWER_CONNECTED)) {
            try {
                // The preference defaults to false, so nothing is shown until
                // "_tag_music_lock_screen_" is stored as true.
                if (setting) {
                    if (App.getInstance().initPlayerManager().getCurrentSong() != null) {
                        // 判断当前播放状态
                        if (App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                            // NEW_TASK is needed to start an activity from a receiver's Context.
                            Intent lockScreen = new Intent(context, MusicLockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(lockScreen);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
