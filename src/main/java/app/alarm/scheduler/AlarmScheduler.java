/*
 * Turns an Alarm into a broadcast PendingIntent and registers it with the system AlarmManager,
 * either a fixed delay from now (scheduleAt) or at the next matching hour, minute and weekday
 * (scheduleNext). nextTriggerTime uses today's time if that day is enabled and the time is still
 * ahead; otherwise nextRepeatTime walks forward one day at a time through the seven
 * comma-separated weekly flags. The AlarmManager is fetched lazily into a shared field by
 * getAlarmManager, which each method here calls before using the manager. The returned
 * PendingIntent is the handle that cancel later takes.
 */
package app.alarm.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.alarm.bean.Alarm;

import java.util.Calendar;

public class AlarmScheduler implements Scheduler<PendingIntent, Alarm> {
    /**
     * When both packageName and className are set, the broadcast is sent explicitly to that
     * component; if either is null it goes out by action only.
     */
    public String packageName;
    public String className;
    public AlarmManager alarmManager = null;

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void cancel(Context context, PendingIntent pendingIntent) throws Exception {
        if(pendingIntent != null){
            // Must run before the cancel call because alarmManager stays null until it is first
            // fetched.
            getAlarmManager(context);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public PendingIntent scheduleAt(Context context, Alarm source) throws Exception {
        getAlarmManager(context);
        Intent intent = new Intent();
        intent.setAction("com.android.process.alarm.manager");
        intent.putExtra("data", source.getAlarmId());
        if(packageName != null && className != null) intent.setComponent(new ComponentName(packageName, className));
        // The alarm's serial is the request code, so a second call with the same serial yields a
        // matching PendingIntent whose extras FLAG_UPDATE_CURRENT refreshes, and the new alarm
        // replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, source.getSerial(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From M, setExactAndAllowWhileIdle also fires during Doze; from KitKat, set became
        // inexact so setExact is used; below that, set is already exact. The trigger is wall-clock
        // time now plus the alarm's delay.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + source.getDelay(), pendingIntent);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + source.getDelay(), pendingIntent);
        }else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + source.getDelay(), pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * Advances the passed calendar in place, one day at a time, and returns that day's millis at
     * the first weekday whose flag is "1"; all-zero flags return -1 at once.
     */
    public final long nextRepeatTime(Calendar calendar, Alarm alarm, long offset){
        if(alarm.getWeekly().equals("0,0,0,0,0,0,0")){
            return -1;
        }
        //将下一天设置为起始时间
        calendar.add(Calendar.DATE, 1);
        //下一天的星期数
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        //offset 加一天
        offset += 24 * 60 * 60 * 1000;
        String[] weekStates = alarm.getWeekly().split(",");
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so flag index 0 is Sunday. Example:
        // weekly "0,1,0,0,0,0,0" starting from Saturday checks Sunday (index 0, "0"), then Monday
        // (index 1, "1"), and returns Monday at the alarm's time.
        if(weekStates[dayOfWeek - 1].equals("1")){
            //如果下一天标记为定时执行 返回此天的定时时间
            return calendar.getTimeInMillis();
        }
        //下一天不是定时执行 将下一天作为起始时间继续查找
        return nextRepeatTime(calendar, alarm, offset);
    }

    /**
     * Caches the service in the shared field on first use; later calls ignore the context.
     */
    public final AlarmManager getAlarmManager(Context context) throws Exception{
        if(null == alarmManager) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * Returns the epoch millis of the next firing, or -1 for a one-shot alarm whose time today has
     * passed. Seconds and milliseconds are zeroed so the trigger lands exactly on the minute.
     */
    public final long nextTriggerTime(Alarm alarm){
        //当前时间
        long now = System.currentTimeMillis();
        //叫起时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if(alarm.getWeekly().equals("0,0,0,0,0,0,0")){
            //第一次处理 只处理定时时间 当天定时时间在当前时间之后
            return calendar.getTimeInMillis() - now > 0 ? calendar.getTimeInMillis() : -1;
        }

        //星期数
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        //星期标记
        String[] weekStates = alarm.getWeekly().split(",");
        // Today is used only if its flag is set and the time is still ahead; otherwise the same
        // calendar, already at today's hour and minute, goes to nextRepeatTime, so each later
        // candidate keeps that time of day.
        if(weekStates[dayOfWeek - 1].equals("1")){
            //第一次处理 当天设置为定时执行 当天定时时间在当前时间之后设置当天的定时时间
            return (calendar.getTimeInMillis() - now > 0 ? calendar.getTimeInMillis() : nextRepeatTime(calendar, alarm, 0));
        }else {
            //第一次处理 当天不是定时执行 查找下一天
            return nextRepeatTime(calendar, alarm, 0);
        }
    }

    @Override
    public PendingIntent scheduleNext(Context context, Alarm alarm) throws Exception {
        getAlarmManager(context);
        Intent intent = new Intent();
        intent.setAction("com.android.process.alarm.manager");
        intent.putExtra("data", alarm.getAlarmId());
        if(packageName != null && className != null) intent.setComponent(new ComponentName(packageName, className));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getSerial(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long triggerTime = nextTriggerTime(alarm);
        // A non-positive result means there is no future time, so nothing is registered and null
        // is returned instead of a handle.
        if(triggerTime > 0) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
            return pendingIntent;
        }else return null;
    }

}
