/*
 * After boot, calls com.android.alarm.AlarmManager.startAlarm and starts NannyService. That
 * service posts its foreground notification, registers the player receivers and sets up
 * AlarmScheduler. Every action is logged, but only ACTION_BOOT_COMPLETED is acted on.
 */
package com.quatetix.music.free.music.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.alarm.AlarmManager;
import com.quatetix.music.free.music.download.service.NannyService;

// 开机启动广播
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("alarmManager", "boot receiver action=" + intent.getAction());

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmManager.startAlarm(context, 1000, 10000L);

            // From API 26 the start must use startForegroundService, and the service must then
            // call startForeground, which NannyService.onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, NannyService.class));
            } else {
                context.startService(new Intent(context, NannyService.class));
            }
        }
    }
}
