/*
 * Robolectric tests that drive the alarm screens and the static AlarmScheduler end to end, then
 * check what lands in the shadow AlarmManager. Alarms are added either through the editor screen
 * or straight through AlarmScheduler.addAlarm. armedAt finds each alarm's trigger time by the
 * "data" extra of its PendingIntent, and ring fires that alarm and opens the ringing screen it
 * starts. The scheduler keeps static state, so forgetScheduler runs both before and after each
 * test, and every test builds fresh activities on the current application. Expected times come
 * from at, which builds local-clock instants relative to today.
 */
package com.quatetix.music.free.music.download.alarm;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.alarm.bean.Alarm;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.alarm.view.UnlockView;
import com.quatetix.music.free.music.download.receiver.BootCompletedReceiver;
import com.quatetix.music.free.music.download.service.NannyService;

import app.alarm.AlarmScheduler;
import app.alarm.db.AlarmDao;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * The one song path used throughout: it goes to reset as an audio entry, into every test
     * alarm, and to the media player shadow.
     */
    static final String SONG = "/sdcard/Music/wake.mp3";
    Application app;
    ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        // reset from LibraryTests gets one audio entry with SONG as its path; the first test
        // expects the editor's first ringtone row, clicked in addInEditor, to carry it.
        reset(audio(21, "Wake", "Ann", "One", SONG));
        // Registers a 180000 ms (three-minute) duration with no preparation delay for SONG, so the
        // shadow MediaPlayer on the ringing screen has media info for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Clears the static scheduler before the test as well as after it, so nothing left from an
        // earlier test leaks in.
        forgetScheduler();
        app = RuntimeEnvironment.getApplication();
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The static scheduler outlives each test's application. */
    @After
    public void forgetScheduler() {
        // All three statics are reset together, so the next test's first AlarmScheduler call
        // starts from nothing rather than from objects made for an earlier test's application.
        AlarmScheduler.scheduler = null;
        AlarmScheduler.dao = null;
        AlarmScheduler.pendingIntents.clear();
    }

    /** When the alarm with this id is armed to ring, or -1 when it isn't. */
    long armedAt(String id) {
        // Matches on the "data" string extra of the saved intent behind each PendingIntent, which
        // holds the alarm id, and the first match wins; the tests rely on a cancelled or fired
        // alarm no longer being listed, which gives -1.
        for (ShadowAlarmManager.ScheduledAlarm s : alarmManager.getScheduledAlarms()) {
            if (id.equals(shadowOf(s.operation).getSavedIntent().getStringExtra("data"))) return s.triggerAtTime;
        }
        return -1;
    }

    /**
     * Local wall-clock instant daysAhead days from today at hour:minute, with seconds and
     * milliseconds zeroed to match whole-minute triggers; for example at(1, 7, 30) is tomorrow
     * 07:30:00.000, and Calendar.add rolls over month and year ends.
     */
    static long at(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Builds an unsaved alarm; weekly is seven comma-separated flags, Sunday first, as the
     * day-of-week arithmetic in the tests shows, and the 300000 ms delay is what the snooze test
     * measures.
     */
    static Alarm alarm(int hour, int minute, String weekly, boolean on) {
        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setWeekly(weekly);
        alarm.setState(on);
        alarm.setDelay(5 * 60000L);
        alarm.setTitle("Wake");
        alarm.setAudio(SONG);
        return alarm;
    }

    /**
     * Opens a new list screen, taps add, picks the time as two-digit strings, taps one day cell,
     * picks the first ringtone row and saves; the returned list activity's adapter then holds
     * every stored alarm, the new one included.
     */
    AlarmActivity addInEditor(String hour, String minute, int dayIndex) {
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        click(activity.findViewById(R.id.addAlarm));
        activity.hourPicker.setSelected(hour);
        activity.minutePicker.setSelected(minute);
        click(activity.weekLayout.getChildAt(dayIndex));
        click(row(activity.findViewById(R.id.ringtoneList), 0));
        click(activity.findViewById(R.id.saveAlarm));
        return activity;
    }

    /** Fires the alarm armed for it: the ringing screen that AlarmReceiver opens. */
    AlarmViewerActivity ring(Alarm alarm) {
        // Fires every scheduled alarm for this id and then requires none to remain armed; idle
        // lets the fired intent be handled, and the next started activity must be the ringing
        // screen, which is built from that very intent.
        for (ShadowAlarmManager.ScheduledAlarm s : alarmManager.getScheduledAlarms()) {
            if (alarm.getAlarmId().equals(shadowOf(s.operation).getSavedIntent().getStringExtra("data"))) alarmManager.fireAlarm(s);
        }
        assertEquals(-1, armedAt(alarm.getAlarmId()));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmViewerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmViewerActivity.class, started).setup().get();
    }

    @Test
    public void addedAlarmIsListedAndArmedAtItsNextWeekdayTime() {
        // tomorrow's cell only (the cells run Sunday first)
        AlarmActivity activity = addInEditor("07", "30", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("07:30", ((TextView) row(list, 0).findViewById(R.id.timer)).getText().toString());
        assertEquals("Wake", ((TextView) row(list, 0).findViewById(R.id.audio)).getText().toString());
        Alarm added = activity.alarmAdapter.getAlarms().get(0);
        assertEquals(SONG, added.getAudio());
        // The cell index DAY_OF_WEEK % 7 selects tomorrow only: on a Tuesday, 3 % 7 = 3 is the
        // Wednesday cell, and on a Saturday, 7 % 7 = 0 wraps to Sunday; so the trigger is tomorrow
        // at 07:30 whatever the current time.
        assertEquals(at(1, 7, 30), armedAt(added.getAlarmId()));
    }

    @Test
    public void eachAddedAlarmIsArmedAndASecondAtTheSameTimeIsRefused() {
        Alarm first = addInEditor("07", "30", 1).alarmAdapter.getAlarms().get(0);
        // Each call builds a fresh activity; the second save lists both alarms, with the new one
        // at index 1.
        Alarm second = addInEditor("08", "00", 2).alarmAdapter.getAlarms().get(1);
        // 07:30 on a different day is still refused, so duplicates are judged by time alone.
        AlarmActivity activity = addInEditor("07", "30", 3);

        assertEquals("An alarm at this time already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.alarmAdapter.getItemCount());
        // Exactly two are armed: the refused save neither stored nor armed a third alarm.
        assertEquals(2, alarmManager.getScheduledAlarms().size());
        assertTrue(armedAt(first.getAlarmId()) > 0);
        assertTrue(armedAt(second.getAlarmId()) > 0);
    }

    @Test
    public void switchingAnAlarmOffCancelsIt() {
        Alarm alarm = alarm(6, 45, "1,1,1,1,1,1,1", true);
        AlarmScheduler.addAlarm(app, alarm);
        assertTrue(armedAt(alarm.getAlarmId()) > 0);

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // The list is built fresh, so the alarm added directly through AlarmScheduler must already
        // appear at row 0 before its switch is tapped.
        click(row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.slide));

        assertEquals(-1, armedAt(alarm.getAlarmId()));
        // Switching off must also persist the off state, not just cancel the alarm.
        assertEquals(false, AlarmScheduler.getAlarm(app, alarm.getAlarmId()).getState());
    }

    @Test
    public void firedAlarmOpensTheRingingScreenPlayingItsSong() {
        Alarm alarm = alarm(6, 45, "1,1,1,1,1,1,1", true);
        AlarmScheduler.addAlarm(app, alarm);

        AlarmViewerActivity viewer = ring(alarm);

        assertEquals("06:45", ((TextView) viewer.findViewById(R.id.timer)).getText().toString());
        assertEquals("Wake", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // Playing depends on the media info registered in setUp for SONG.
        assertTrue(viewer.mediaPlayer.isPlaying());
    }

    @Test
    public void snoozeRearmsTheAlarmAfterItsDelayAndClosesTheScreen() {
        Alarm alarm = alarm(6, 45, "1,1,1,1,1,1,1", true);
        AlarmScheduler.addAlarm(app, alarm);
        AlarmViewerActivity viewer = ring(alarm);

        // The snooze time is taken from the clock at the moment of the click, so the check accepts
        // any value between before and after the click, each plus the 300000 ms delay.
        long before = System.currentTimeMillis();
        click(viewer.findViewById(R.id.snooze));

        long armed = armedAt(alarm.getAlarmId());
        assertTrue(armed >= before + 5 * 60000L && armed <= System.currentTimeMillis() + 5 * 60000L);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void slidingPastTheThresholdDismissesAndRearmsForTheNextDay() {
        // 00:00 every day has already passed whenever the test runs, so the next ring is
        // tomorrow's midnight.
        Alarm alarm = alarm(0, 0, "1,1,1,1,1,1,1", true);
        AlarmScheduler.addAlarm(app, alarm);
        AlarmViewerActivity viewer = ring(alarm);

        UnlockView unlock = viewer.findViewById(R.id.unlockView);
        // Calls the drag callback directly with a left position of a third of the screen width,
        // which the test expects to count as past the threshold; idle lets the resulting dismissal
        // run.
        unlock.dragCallback.clampViewPositionHorizontal(unlock.getChildAt(0), unlock.screenWidth / 3, 10);
        idle();

        assertEquals(at(1, 0, 0), armedAt(alarm.getAlarmId()));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void rebootArmsTheStoredEnabledAlarmsOnly() {
        Alarm on = alarm(0, 0, "1,1,1,1,1,1,1", true);
        Alarm off = alarm(9, 15, "1,1,1,1,1,1,1", false);
        // Stored through the dao only, so nothing is armed until the boot path reads these alarms
        // back.
        new AlarmDao().insertAlarm(app, on);
        new AlarmDao().insertAlarm(app, off);

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NannyService.class.getName(), started.getComponent().getClassName());
        // create alone must arm the stored alarms, since the receiver only started the service.
        ServiceController<NannyService> service = Robolectric.buildService(NannyService.class, started).create();

        assertEquals(at(1, 0, 0), armedAt(on.getAlarmId()));
        assertEquals(-1, armedAt(off.getAlarmId()));
        // The disabled alarm stays unarmed and remains stored as off.
        assertEquals(false, AlarmScheduler.getAlarm(app, off.getAlarmId()).getState());

        service.destroy();
        // Destroying the service must cancel what it armed.
        assertEquals(-1, armedAt(on.getAlarmId()));
    }

    @Test
    public void nextTriggerTimeCrossesTheWeekEndAndSkipsAPassedOneTimeAlarm() {
        // This is the class with the time arithmetic, not the static app.alarm.AlarmScheduler used
        // elsewhere.
        app.alarm.scheduler.AlarmScheduler scheduler = new app.alarm.scheduler.AlarmScheduler();
        // only today flagged and its time passed: the same day next week
        String[] days = {"0", "0", "0", "0", "0", "0", "0"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one gives today's index
        // in the Sunday-first flag string.
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = "1";
        assertEquals(at(7, 0, 0), scheduler.nextTriggerTime(alarm(0, 0, String.join(",", days), true)));

        // Saturday 19 Dec 2026 07:30, Mondays only: the next is Monday 21 Dec
        Calendar saturday = Calendar.getInstance();
        saturday.set(2026, Calendar.DECEMBER, 19, 7, 30, 0);
        saturday.set(Calendar.MILLISECOND, 0);
        // Two days of 86400000 ms, 172800000 ms in all; the Monday flag sits at index 1 of the
        // string.
        long monday = saturday.getTimeInMillis() + 2 * 24 * 3600 * 1000L;
        assertEquals(monday, scheduler.nextRepeatTime(saturday, alarm(7, 30, "0,1,0,0,0,0,0", true), 0));

        // a one-time alarm whose time has passed today is not armed
        Alarm once = alarm(0, 0, "0,0,0,0,0,0,0", true);
        // No flag is set and today's 00:00 has passed, so nextTriggerTime gives -1 and addAlarm
        // then arms nothing.
        assertEquals(-1, scheduler.nextTriggerTime(once));
        AlarmScheduler.addAlarm(app, once);
        assertEquals(-1, armedAt(once.getAlarmId()));
    }
}
