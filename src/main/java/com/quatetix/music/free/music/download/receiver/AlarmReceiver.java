/*
 * Routes three alarm broadcasts by action string. The first opens AlarmViewerActivity and passes
 * on the incoming "data" extra. The delay and cancel actions pass the "id" extra to
 * AlarmScheduler, which reschedules or cancels that alarm, and then broadcast
 * "com.android.process.alarm.viewer.close". The action strings here must match the ones the
 * senders use.
 */
package com.quatetix.music.free.music.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatetix.music.free.music.download.alarm.AlarmViewerActivity;

import app.alarm.AlarmScheduler;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.android.process.alarm.manager")) {
            // 启动闹钟
            Intent viewerIntent = new Intent(context, AlarmViewerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The payload is copied across as a plain string, and this receiver never reads it.
            viewerIntent.putExtra("data", intent.getStringExtra("data"));
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an activity.
            // CLEAR_TOP removes any activities stacked above an existing viewer.
            context.startActivity(viewerIntent);
        } else if (intent.getAction().equals("com.android.process.alarm.manager.delay")) {
            // 延迟闹钟
            String id = intent.getStringExtra("id");
            AlarmScheduler.rescheduleAlarm(context, id);
            context.sendBroadcast(new Intent("com.android.process.alarm.viewer.close"));
        } else if (intent.getAction().equals("com.android.process.alarm.manager.cancel")) {
            // 取消闹钟
            String id = intent.getStringExtra("id");
            AlarmScheduler.cancelAlarm(context, id);
            context.sendBroadcast(new Intent("com.android.process.alarm.viewer.close"));
        }
    }
}
