package com.android.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.alarm.AlarmManager;

/**
 * Hands each heartbeat alarm's tick, with its id, to the AlarmManager's listener.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager.onAlarm(context, intent.getIntExtra("alarm_id", 0));
    }
}
