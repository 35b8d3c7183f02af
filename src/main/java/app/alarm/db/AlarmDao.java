/*
 * Stores alarms in one SQLite table through a helper built from the first context passed in and
 * then reused. Writes bind their values as strings. Reads map each row back into an Alarm, with
 * the state column holding 1 for on and 0 for off. Insert and both reads catch their own
 * exceptions, while update, delete, enable and disable let them reach the caller.
 */
package app.alarm.db;

import android.content.Context;
import android.database.Cursor;

import com.android.alarm.bean.Alarm;

import java.util.ArrayList;

public class AlarmDao {
    /**
     * Null until getDbHelper first runs; contexts passed on later calls do not replace it.
     */
    public AlarmDbHelper dbHelper = null;

    /**
     * Retorna a instancia de conexão com o banco
     * @param context
     * @return
     */
    public final AlarmDbHelper getDbHelper(Context context) {
        if(dbHelper == null) {
            dbHelper = new AlarmDbHelper(context);
        }

        return dbHelper;
    }

    /**
     * 1 - sim, 0 - nao
     * Insere um registro
     * @param context
     * @param alarm
     * @return
     */
    public boolean insertAlarm(Context context, Alarm alarm) {
        boolean result = false;
        Cursor cr = null;
        try {
            // Duplicates are judged by hour and minute alone, not by id, title or weekly days.
            // With a 7:30 row stored, inserting another 7:30 alarm returns false, while a 7:31
            // alarm is inserted.
            cr = getDbHelper(context).getReadableDatabase().rawQuery("select id from alarm where hour=? and min=?", new String[]{"" + alarm.getHour(), "" + alarm.getMinute()});
            if (cr != null && cr.getCount() > 0) {
                result = false;
            } else {
                // Serial is left out so the database assigns it; the passed alarm does not receive
                // it.
                getDbHelper(context).getWritableDatabase().execSQL("insert into alarm(id, hour, min, title, audio, delay, weekly, state) values (?,?,?,?,?,?,?,?)",
                        new String[]{"" + alarm.getAlarmId(), "" + alarm.getHour(), "" + alarm.getMinute(), alarm.getTitle(),
                                alarm.getAudio(), "" + alarm.getDelay(), alarm.getWeekly(), (alarm.getState() ? "1" : "0")});
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (cr != null) {
                // Closed on every path, including the refused and failing ones.
                cr.close();
            }
        }
        return result;
    }

    /**
     * Atualiza um alarme
     * @param context
     * @param alarm
     */
    public void updateAlarm(Context context, Alarm alarm) {
        // Matches by id and rewrites every column except serial. With no matching row, nothing
        // changes and no error is reported.
        getDbHelper(context).getWritableDatabase().execSQL("update alarm set hour=?, min=?, title=?, audio=?, delay=?, weekly=?, state=? where id=?",
                new String[]{""+alarm.getHour(), ""+alarm.getMinute(), alarm.getTitle(), alarm.getAudio(), ""+alarm.getDelay(), alarm.getWeekly(), (alarm.getState() ? "1" : "0"), ""+alarm.getAlarmId()});
    }
    /**
     * Deleta um alarme
     * @param context
     * @param alarmId
     */
    public void deleteAlarm(Context context, String alarmId) {
        // Removes every row carrying the id if several share it.
        getDbHelper(context).getWritableDatabase().execSQL("delete from alarm where id=?", new String[]{alarmId});
    }

    /**
     * Retorna todos os  alarmes
     * @param context
     * @return
     */
    public ArrayList<Alarm> getAllAlarms(Context context) {
        // Empty when the table is empty or the query fails; a failure partway through keeps the
        // rows already read.
        ArrayList<Alarm> alarms = new ArrayList<Alarm>();
        Cursor cursor = null;
        try {
            cursor = getDbHelper(context).getReadableDatabase().rawQuery("select * from alarm", null);
            while(cursor.moveToNext()) {
                Alarm alarm = new Alarm();
                alarm.setSerial(cursor.getInt(cursor.getColumnIndex("serial")));
                alarm.setAlarmId(cursor.getString(cursor.getColumnIndex("id")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("min")));
                alarm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                alarm.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                alarm.setDelay(cursor.getLong(cursor.getColumnIndex("delay")));
                alarm.setWeekly(cursor.getString(cursor.getColumnIndex("weekly")));
                // Any stored value other than 1 reads as off.
                alarm.setState(cursor.getInt(cursor.getColumnIndex("state")) == 1);
                alarms.add(alarm);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return alarms;
    }

    /**
     * Retorna um alarme passado por id
     * @param context
     * @param alarmId
     * @return
     */
    public Alarm getAlarm(Context context, String alarmId) {
        Alarm alarm = null;
        Cursor cursor = null;
        try {
            cursor = getDbHelper(context).getReadableDatabase().rawQuery("select * from alarm where id=?", new String[]{alarmId});
            // If several rows share the id, the last one read is returned.
            while(cursor.moveToNext()) {
                alarm = new Alarm();
                alarm.setSerial(cursor.getInt(cursor.getColumnIndex("serial")));
                alarm.setAlarmId(cursor.getString(cursor.getColumnIndex("id")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("min")));
                alarm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                alarm.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                alarm.setDelay(cursor.getLong(cursor.getColumnIndex("delay")));
                alarm.setWeekly(cursor.getString(cursor.getColumnIndex("weekly")));
                alarm.setState(cursor.getInt(cursor.getColumnIndex("state")) == 1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return alarm;
    }

    /**
     * Desativa um alarme
     * @param context
     * @param alarmId
     */
    public void disableAlarm(Context context, String alarmId) {
        // Only the stored flag changes; cancelling an armed intent is left to the caller.
        getDbHelper(context).getWritableDatabase().execSQL("update alarm set state=? where id=?", new String[]{"0", alarmId});
    }

    /**
     * Ativa um alarme
     * @param context
     * @param alarmId
     */
    public void enableAlarm(Context context, String alarmId) {
        // Sets the flag to 1 without arming anything.
        getDbHelper(context).getWritableDatabase().execSQL("update alarm set state=? where id=?", new String[]{"1", alarmId});
    }
}
