/*
 * Keeps a process-wide alarm registry. Static fields hold one scheduler, one DAO and a map from
 * alarm id to the PendingIntent that arms it, and every method shares them. Several methods change
 * both the stored state column and the map, so the two move together. initialize builds a
 * configured scheduler and arms every enabled stored alarm, while the other methods create a
 * missing scheduler or DAO on demand. Methods with a try block print failures and return false or
 * nothing.
 */
package app.alarm;

import android.app.PendingIntent;
import android.content.Context;

import com.android.alarm.bean.Alarm;

import app.alarm.db.AlarmDao;
import app.alarm.scheduler.Scheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlarmScheduler {
    /**
     * Set by initialize or created on first use by any arming or cancelling method;
     * cancelAllAlarms resets it to null.
     */
    public static Scheduler<PendingIntent, Alarm> scheduler = null;
    /**
     * Created on first use, so all calls share one DAO and therefore one database helper.
     */
    public static AlarmDao dao = null;
    /** Gerencia todas alarmes ativos */
    public static Map<String, PendingIntent> pendingIntents = new HashMap<>();

    /****
     * Inicia os alarmes do aplicativo
     * @param context
     * @param appPackage
     * @param receiverClass
     */
    public static void initialize(Context context, String appPackage, String receiverClass) {
        // Only this path sets the package and class name on the scheduler.
        scheduler = new app.alarm.scheduler.AlarmScheduler();
        scheduler.setPackageName(appPackage);
        scheduler.setClassName(receiverClass);

        dao = new AlarmDao();
        scheduleAll(context);
    }

    /**
     * Stores the row without arming it. Returns false when another alarm already uses the same
     * hour and minute, or when the insert fails.
     */
    public static boolean saveAlarm(Context context, Alarm alarm) {
        if(dao == null) {
            dao = new AlarmDao();
        }

        return dao.insertAlarm(new WeakReference<>(context).get(), alarm);
    }

    /**
     * Arms the object as passed, not the stored row, and marks it enabled in the database. An
     * intent already armed for the id is cancelled first rather than just overwritten by put. That
     * disable writes state 0 and the enable below writes 1 again, so a throw in between leaves 0.
     */
    public static boolean scheduleAlarm(Context context, Alarm alarm) {
        try {
            if(dao == null) {
                dao = new AlarmDao();
            }

            if(scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            if(pendingIntents.containsKey(alarm.getAlarmId())) {
                disableAlarm(context, alarm.getAlarmId());
            }

            PendingIntent pendingIntent = scheduler.scheduleNext(new WeakReference<>(context).get(), alarm);
            pendingIntents.put(alarm.getAlarmId(), pendingIntent);
            // Written after scheduleNext succeeds, so a throw there leaves the map entry and the
            // enable untouched.
            dao.enableAlarm(new WeakReference<>(context).get(), alarm.getAlarmId());
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Like scheduleAlarm, but arms the row stored under the id, so serial and fields come from the
     * database. Returns false when no row has the id; any intent already armed for it has been
     * cancelled and set to 0 by then.
     */
    public static boolean enableAlarm(Context context, String alarmId) {
        try {
            if(dao == null) {
                dao = new AlarmDao();
            }

            if(scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            if(pendingIntents.containsKey(alarmId)) {
                disableAlarm(context, alarmId);
            }

            Alarm alarm = dao.getAlarm(new WeakReference<>(context).get(), alarmId);
            if(alarm != null) {
                PendingIntent pendingIntent = scheduler.scheduleNext(new WeakReference<>(context).get(), alarm);
                pendingIntents.put(alarmId, pendingIntent);
                dao.enableAlarm(new WeakReference<>(context).get(), alarmId);
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes state 0 even when this process never armed the alarm; the map may hold no intent for
     * the id. Returns true unless a step throws.
     */
    public static boolean disableAlarm(Context context, String alarmId) {
        try {
            if(dao == null) {
                dao = new AlarmDao();
            }

            if(scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            if(scheduler != null) {
                scheduler.cancel(new WeakReference<>(context).get(), pendingIntents.get(alarmId));
            }

            pendingIntents.remove(alarmId);
            dao.disableAlarm(new WeakReference<>(context).get(), alarmId);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Re-arms from the stored row with scheduleAt, where the enable paths use scheduleNext, and
     * neither checks nor writes the state column.
     */
    public static void rescheduleAlarm(Context context, String alarmId) {
        try {
            if(dao == null) {
                dao = new AlarmDao();
            }

            if(scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            scheduler.cancel(new WeakReference<>(context).get(), pendingIntents.get(alarmId));
            pendingIntents.remove(alarmId);
            Alarm alarm = dao.getAlarm(new WeakReference<>(context).get(), alarmId);

            if(alarm != null) {
                PendingIntent pendingIntent = scheduler.scheduleAt(new WeakReference<>(context).get(), alarm);
                pendingIntents.put(alarmId, pendingIntent);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-arms from the caller's object and leaves the database unchanged.
     */
    public static void updateAlarm(Context context, Alarm alarm) {
        try {
            if(scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }
            scheduler.cancel(new WeakReference<>(context).get(), pendingIntents.get(alarm.getAlarmId()));
            pendingIntents.remove(alarm.getAlarmId());
            PendingIntent pendingIntent = scheduler.scheduleAt(new WeakReference<>(context).get(), alarm);
            pendingIntents.put(alarm.getAlarmId(), pendingIntent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order fixes the stored state: the update writes the new state, disableAlarm writes 0,
     * and scheduleAlarm writes 1 only for an alarm that is on. Example: moving an enabled 7:00
     * alarm to 8:00 cancels the 7:00 intent, arms 8:00 and ends at state 1; switching it off ends
     * at 0 with nothing armed.
     */
    public static void editAlarm(Context context, Alarm alarm) {
        if(scheduler == null) {
            scheduler = new app.alarm.scheduler.AlarmScheduler();
        }
        if(dao == null) {
            dao = new AlarmDao();
        }
        dao.updateAlarm(new WeakReference<>(context).get(), alarm);
        disableAlarm(context, alarm.getAlarmId());
        if(alarm.getState()) {
            scheduleAlarm(context, alarm);
        }
    }

    /**
     * Returns the insert result; enableAlarm's result is discarded.
     */
    public static boolean addAlarm(Context context, Alarm alarm) {
        if(dao == null) {
            dao = new AlarmDao();
        }

        boolean result = dao.insertAlarm(new WeakReference<>(context).get(), alarm);
        // Arms the stored copy, which carries the serial the database gave it; a refused alarm is
        // not stored and so not armed.
        enableAlarm(context, alarm.getAlarmId());
        return result;
    }

    /**
     * Agendamento completo de todos os alarmes
     * @param context
     */
    public static void scheduleAll(Context context) {
        ArrayList<Alarm> alarms = getAlarms(context);

        for(Alarm alarm : alarms) {
            // Only enabled alarms are armed; disabled ones stay as they are.
            if(alarm.getState()) {
                scheduleAlarm(context, alarm);
            }
        }
    }

    /**
     * Desativa todos os alarmes
     * @param context
     */
    public static void cancelAllAlarms(Context context) {
        // Stored states are untouched, so a later scheduleAll re-arms the same alarms.
        try {
            if(scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            // The keys are copied to an array, and the map is cleared only after every cancel.
            Object[] elements = pendingIntents.keySet().toArray();
            for(int i=0; i<elements.length; i++) {
                scheduler.cancel(new WeakReference<>(context).get(), pendingIntents.get(elements[i]));
            }

            pendingIntents.clear();
            scheduler = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancela o agendamento de um alarme e o agenda novamente
     * @param context
     * @param alarmId
     * @return
     */
    public static boolean cancelAlarm(Context context, String alarmId) {
        // Re-arms from the stored row through enableAlarm, and returns true even when no row
        // exists and nothing is armed.
        try {
            if (scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            scheduler.cancel(new WeakReference<>(context).get(), pendingIntents.get(alarmId));
            pendingIntents.remove(alarmId);
            enableAlarm(context, alarmId);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Retorna uma alarme do banco.
     * @param context
     * @param alarmId
     * @return
     * @throws NullPointerException
     */
    public static Alarm getAlarm(Context context, String alarmId) throws NullPointerException {
        if(dao == null) {
            dao = new AlarmDao();
        }

        // Null when no row has the id or the query fails.
        return dao.getAlarm(new WeakReference<>(context).get(), alarmId);
    }

    /**
     * Deleta um alarme
     * @param context
     * @param alarmId
     * @return
     */
    public static boolean deleteAlarm(Context context, String alarmId) {
        // The intent is cancelled before the row is removed, so a throw from the delete can leave
        // the row stored but unarmed.
        try {
            if (dao == null) {
                dao = new AlarmDao();
            }

            if (scheduler == null) {
                scheduler = new app.alarm.scheduler.AlarmScheduler();
            }

            if (scheduler != null) {
                scheduler.cancel(new WeakReference<>(context).get(), pendingIntents.get(alarmId));
            }

            pendingIntents.remove(alarmId);
            dao.deleteAlarm(context, alarmId);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Retorna lista de todos os alarmes
     * @param context
     * @return
     */
    public static ArrayList<Alarm> getAlarms(Context context) {
        if(dao == null) {
            dao = new AlarmDao();
        }

        // Every stored alarm, enabled or not; empty when the query fails.
        return dao.getAllAlarms(new WeakReference<>(context).get());
    }
}
