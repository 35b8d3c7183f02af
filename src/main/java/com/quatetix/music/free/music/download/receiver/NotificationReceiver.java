/*
 * Handles the four player-notification actions that NannyService registers. Each branch checks
 * AppFlags.running. When it is set, the event goes through CancelHub, or RunningActivity is
 * opened. Otherwise the receiver acts on the player from App.initPlayerManager() by sending
 * numbered commands. Any exception thrown while handling is caught and printed, so that broadcast
 * is dropped and does not crash the process.
 */
package com.quatetix.music.free.music.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.MainActivity;
import com.quatetix.music.free.music.download.RunningActivity;

import app.event.CancelHub;
import app.event.TimerHub;
import app.event.PlaybackHub;
import app.util2.AppFlags;
import app.util2.AppState;
import app.player.notification.PlaybackNotificationManager;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals("com.quatetix.start.main")) {
                // 播放器-通知-跳转打开APP 事件分发
                if (AppFlags.running) {
                    // 启动运行页面
                    Intent running = new Intent(context, RunningActivity.class).putExtra("id", RunningActivity.runningId).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // RunningActivity.runningId is static state read when the broadcast arrives.
                    // SINGLE_TOP reuses an instance already on top instead of stacking a new one.
                    context.startActivity(running);
                } else {
                    // 启动主页面
                    Intent main = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(main);
                }
            } else if (action.equals("com.quatetix.update.play.status")) {
                if (AppFlags.running) { // 播放器-通知-播放或暂停
                    CancelHub.getInstance().dispatchTogglePlay();
                } else {
                    // 判断当前播放状态
                    if (App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                        // The play-state string is compared with "PLAYING". Only that state sends
                        // command 2, and every other state takes the else path.
                        App.getInstance().initPlayerManager().sendCommand(2);
                    } else {
                        App.getInstance().initPlayerManager().sendCommand(1);
                        // The video timer is stopped only on the command 1 path, not when command
                        // 2 is sent.
                        TimerHub.getInstance().dispatchVideoTimerStop();
                        // When AppState reports cancelled, a previous-track event is also
                        // dispatched after command 1.
                        if (AppState.getInstance().isCancelled()) {
                            PlaybackHub.getInstance().dispatchPrevious();
                        }
                    }
                }
            } else if (action.equals("com.quatetix.update.play.next")) {
                if (AppFlags.running) { // 播放器-通知-下一首
                    CancelHub.getInstance().dispatchNext();
                } else {
                    App.getInstance().initPlayerManager().sendCommand(4);
                }
            } else if (action.equals("com.quatetix.update.play.cancel")) {
                if (AppFlags.running) { // 播放器-通知-关闭
                    CancelHub.getInstance().dispatchCancel();
                    // The notification is removed in both branches, right after the event or
                    // command.
                    PlaybackNotificationManager.getInstance().cancel(context);
                } else {
                    App.getInstance().initPlayerManager().sendCommand(2);
                    PlaybackNotificationManager.getInstance().cancel(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
