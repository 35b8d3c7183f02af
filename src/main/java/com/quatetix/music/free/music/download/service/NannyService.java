/*
 * A started service that runs the app's background pieces. onCreate posts a foreground
 * notification on "channel_02", registers NotificationReceiver and ScreenReceiver at runtime and
 * initializes AlarmScheduler. On the first run it also adds a default alarm that uses the first
 * song MediaLoader returns. onDestroy calls cancelAllAlarms and unregisters both receivers, so the
 * receivers are registered only while the service exists. Binding is not supported.
 */
package com.quatetix.music.free.music.download.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.android.alarm.bean.Alarm;
import com.quatetix.music.free.music.download.MainActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.receiver.NotificationReceiver;
import com.quatetix.music.free.music.download.receiver.ScreenReceiver;

import app.alarm.AlarmScheduler;
import app.media.tools.MediaLoader;
import app.media.tools.PreferenceStore;

public class NannyService extends Service {

    /**
     * Kept as a field because the same instance passed to registerReceiver in onCreate must be
     * passed to unregisterReceiver in onDestroy.
     */
    public NotificationReceiver notificationReceiver = new NotificationReceiver();

    public ScreenReceiver screenReceiver = new ScreenReceiver();

    /**
     * These four action strings must match the ones NotificationReceiver compares. An action
     * missing here never reaches it.
     */
    public final void registerNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quatetix.start.main");
        intentFilter.addAction("com.quatetix.update.play.status");
        intentFilter.addAction("com.quatetix.update.play.next");
        intentFilter.addAction("com.quatetix.update.play.cancel");
        registerReceiver(notificationReceiver, intentFilter);
    }

    /**
     * ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered in code,
     * as this one is. ScreenReceiver ignores screen-off and power-disconnected.
     */
    public final void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 a notification needs a channel, and IMPORTANCE_LOW posts it without sound.
        // Creating a channel that already exists does not duplicate it, so repeated onCreate calls
        // do not pile up channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_02", "Music", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //noinspection ConstantConditions
            manager.createNotificationChannel(channel);

            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 with FLAG_UPDATE_CURRENT makes a matching existing PendingIntent get
            // reused with its extras refreshed.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this, "channel_02")
                    .setSmallIcon(R.mipmap.title_finder_selected)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Free Music Player")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();
            // Notification id 2. Calling startForeground here meets the startForegroundService
            // contract used by BootCompletedReceiver on API 26 and later.
            startForeground(2, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.title_finder_selected)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .build();
                startForeground(2, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registration comes after the foreground setup and does not depend on whether that setup
        // succeeded.
        registerNotificationReceiver();
        registerScreenReceiver();
        try {
            // Must run before addAlarm. The receiver is named by a string, so renaming
            // AlarmReceiver means updating this string too.
            AlarmScheduler.initialize(this, "com.quatetix.music.free.music.download", "com.quatetix.music.free.music.download.receiver.AlarmReceiver");
            // 首次启动默认设置早上8点闹钟
            boolean alarmFirst = PreferenceStore.getInstance(this).getBooleanOrDefault("isAlarmFirst", true);
            // The flag is cleared before the alarm is built, so if anything below throws, the
            // default alarm is not tried again on a later start.
            if (alarmFirst) {
                PreferenceStore.getInstance(this).putBoolean("isAlarmFirst", false);
                Alarm alarm = new Alarm();
                alarm.setWeekly("0,1,1,1,1,1,0");
                alarm.setState(true);
                // 3 * 60000 = 180000 ms, a three-minute delay.
                alarm.setDelay(3 * 60000L);
                alarm.setHour(8);
                alarm.setMinute(0);
                Song song = MediaLoader.getFirstSong(this);
                // If no song is found, the alarm is still added, with no title or audio set here.
                if (song != null) {
                    alarm.setTitle(song.getTitle());
                    alarm.setAudio(song.getUrl());
                }
                AlarmScheduler.addAlarm(this, alarm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        AlarmScheduler.cancelAllAlarms(this);
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here, using the same field
        // instance.
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(screenReceiver);
    }

    @androidx.annotation.Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is used only in started mode.
        return null;
    }
}
