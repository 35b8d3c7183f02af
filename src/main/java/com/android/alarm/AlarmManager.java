/*
 * Schedules one-shot wakeup alarms. Each alarm's PendingIntent is keyed by its alarm id and aimed
 * at AlarmReceiver, and onAlarm forwards each tick to the single registered listener. stopAlarm
 * needs appContext, which startAlarmService or startAlarm sets.
 */
package com.android.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.android.alarm.receiver.AlarmReceiver;

/**
 * One-shot heartbeat alarms on the system AlarmManager. Each alarm's broadcast reaches
 * AlarmReceiver, which hands the tick with its id to the listener.
 */
public class AlarmManager {

    public interface AlarmListener {
        void onAlarmTick(Context context, int alarmId);
    }

    public static Context appContext;
    public static AlarmListener listener;

    public static void startAlarmService(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAlarmListener(AlarmListener alarmListener) {
        listener = alarmListener;
    }

    public static PendingIntent pendingIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("alarm_id", id);
        // The id is both the extra and the request code, so each id maps to one PendingIntent.
        // Scheduling an id again replaces its alarm, and stopAlarm can rebuild an equal
        // PendingIntent to cancel it.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startAlarm(Context context, int id, long delayMs) {
        appContext = context.getApplicationContext();
        android.app.AlarmManager am = (android.app.AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot, including sleep, and the alarm wakes the device; a
        // delay of 5000 fires about five seconds later.
        am.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pendingIntent(appContext, id));
    }

    public static void stopAlarm(int id) {
        // Before any start call there is no context for reaching the system service, so the call
        // does nothing.
        if (appContext == null) return;
        android.app.AlarmManager am = (android.app.AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent(appContext, id));
    }

    public static void onAlarm(Context context, int id) {
        if (listener != null) listener.onAlarmTick(context, id);
    }
}
