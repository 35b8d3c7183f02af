/*
 * A screen with a list of saved alarms and a hidden editor panel. showEditor fills the hour and
 * minute pickers, seven weekday toggles, the snooze delay and the song, either from an alarm or,
 * when adding, from the current time and defaults. onSaveAlarm reads these back into a new or the
 * edited Alarm and hands it to AlarmScheduler. The ringtone list reports song choices through
 * onSongSelected, and the alarm list reports deletions through onAlarmDelete.
 */
package com.quatetix.music.free.music.download.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.alarm.bean.Alarm;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.alarm.view.PickerView;
import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.alarm.AlarmScheduler;
import app.media.tools.MediaLoader;
import app.ui.adapter.AlarmListAdapter;
import app.ui.adapter.RingtoneAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import static android.text.format.DateUtils.MINUTE_IN_MILLIS;

/**
 * The alarm list, and an editor over it to add or change one alarm: time, repeat days (Sunday
 * first), song and snooze delay.
 */
public class AlarmActivity extends BaseActivity implements AlarmListAdapter.AlarmActionListener, RingtoneAdapter.SongSelectListener {

    /**
     * Snooze choices in milliseconds; onDelayClick cycles through them in order, and the editor
     * shows the chosen one in minutes.
     */
    public static final long[] DELAYS = {MINUTE_IN_MILLIS, 3 * MINUTE_IN_MILLIS, 5 * MINUTE_IN_MILLIS, 10 * MINUTE_IN_MILLIS};

    public AlarmListAdapter alarmAdapter;
    public RingtoneAdapter ringtoneAdapter;
    public View editorLayout;
    public PickerView hourPicker;
    public PickerView minutePicker;
    public LinearLayout weekLayout;
    public TextView delayText;

    /** The alarm being edited; null while adding a new one. */
    public Alarm editing = null;
    public String songTitle;
    public String songUrl;
    /**
     * The snooze delay under edit, in milliseconds.
     */
    public long delay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        editorLayout = findViewById(R.id.layoutEditor);
        hourPicker = findViewById(R.id.hourPicker);
        minutePicker = findViewById(R.id.minutePicker);
        weekLayout = findViewById(R.id.weekLayout);
        delayText = findViewById(R.id.delayText);
        // Two-digit labels, so picker items match the %02d strings that showEditor selects by, and
        // parseInt in onSaveAlarm turns them back into numbers.
        hourPicker.setData(numbers(24));
        minutePicker.setData(numbers(60));
        // Each weekday child toggles its own selected state, and that state is the only record of
        // the chosen days until save.
        for (int i = 0; i < weekLayout.getChildCount(); i++) {
            weekLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }

        RecyclerView alarmList = findViewById(R.id.recyclerView);
        alarmList.setLayoutManager(new MyLinearLayoutManager(this));
        alarmAdapter = new AlarmListAdapter(AlarmScheduler.getAlarms(this));
        alarmAdapter.setActionListener(this);
        alarmList.setAdapter(alarmAdapter);

        RecyclerView ringtoneList = findViewById(R.id.ringtoneList);
        ringtoneList.setLayoutManager(new MyLinearLayoutManager(this));
        ringtoneAdapter = new RingtoneAdapter(MediaLoader.querySongsWithFilter(this, true), null);
        ringtoneAdapter.setListener(this);
        ringtoneList.setAdapter(ringtoneAdapter);
    }

    public static ArrayList<String> numbers(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    public void showEditor(Alarm alarm) {
        editing = alarm;
        Calendar now = Calendar.getInstance();
        // By name: the wheels reorder their items, so an index would point elsewhere later.
        hourPicker.setSelected(String.format("%02d", alarm == null ? now.get(Calendar.HOUR_OF_DAY) : alarm.getHour()));
        minutePicker.setSelected(String.format("%02d", alarm == null ? now.get(Calendar.MINUTE) : alarm.getMinute()));
        // Needs seven comma-separated 0/1 flags, Sunday first; a new alarm starts with no day
        // selected.
        String[] days = (alarm == null ? "0,0,0,0,0,0,0" : alarm.getWeekly()).split(",");
        for (int i = 0; i < 7; i++) {
            weekLayout.getChildAt(i).setSelected(days[i].equals("1"));
        }
        // A new alarm defaults to the 3-minute entry; an edited alarm keeps its stored delay even
        // when that delay is not in DELAYS.
        delay = alarm == null ? DELAYS[1] : alarm.getDelay();
        // Shown in whole minutes: 180000 ms prints as 3.
        delayText.setText(getString(R.string.snoozeDelay, delay / MINUTE_IN_MILLIS));
        songTitle = alarm == null ? null : alarm.getTitle();
        songUrl = alarm == null ? null : alarm.getAudio();
        // A null song URL makes AlarmViewerActivity play the system default alarm sound.
        ringtoneAdapter.setSelectedUrl(songUrl);
        editorLayout.setVisibility(View.VISIBLE);
    }

    public void onAddAlarm(View v) {
        showEditor(null);
    }

    public void onCancelEdit(View v) {
        editorLayout.setVisibility(View.GONE);
    }

    public void onDelayClick(View v) {
        // Finds the current delay's index and moves to the next one, wrapping, so 10 minutes goes
        // back to 1 minute. A delay not in DELAYS also restarts at 1 minute.
        int next = 0;
        for (int i = 0; i < DELAYS.length; i++) {
            if (DELAYS[i] == delay) next = (i + 1) % DELAYS.length;
        }
        delay = DELAYS[next];
        delayText.setText(getString(R.string.snoozeDelay, delay / MINUTE_IN_MILLIS));
    }

    public void onSaveAlarm(View v) {
        // When editing, the alarm object passed to showEditor is changed in place before it is
        // saved.
        Alarm alarm = editing == null ? new Alarm() : editing;
        alarm.setHour(Integer.parseInt(hourPicker.getSelectedItem()));
        alarm.setMinute(Integer.parseInt(minutePicker.getSelectedItem()));
        // Rebuilt in the same Sunday-first order that showEditor reads: Sunday and Saturday
        // selected gives 1,0,0,0,0,0,1.
        String weekly = "";
        for (int i = 0; i < 7; i++) {
            weekly += (i == 0 ? "" : ",") + (weekLayout.getChildAt(i).isSelected() ? "1" : "0");
        }
        alarm.setWeekly(weekly);
        alarm.setTitle(songTitle);
        alarm.setAudio(songUrl);
        alarm.setDelay(delay);
        // Saving always switches the alarm on.
        alarm.setState(true);
        if (editing != null) {
            AlarmScheduler.editAlarm(this, alarm);
        } else if (!AlarmScheduler.addAlarm(this, alarm)) {
            showToastRes(R.string.alarmExists);
            return;
        }
        editorLayout.setVisibility(View.GONE);
        alarmAdapter.setAlarms(AlarmScheduler.getAlarms(this));
    }

    @Override
    public void onAlarmClick(Alarm alarm) {
        showEditor(alarm);
    }

    @Override
    public void onAlarmDelete(Alarm alarm, int index) {
        // Deleted from storage first, then removed from the adapter's list by position so only
        // that row animates; index must match the list position.
        AlarmScheduler.deleteAlarm(this, alarm.getAlarmId());
        alarmAdapter.getAlarms().remove(index);
        alarmAdapter.notifyItemRemoved(index);
    }

    @Override
    public void onSongSelected(String title, String url) {
        songTitle = title;
        songUrl = url;
        // This only moves the highlight; the choice is stored with the alarm on save.
        ringtoneAdapter.setSelectedUrl(url);
    }

    public void onBackButton(View v) {
        onBackPressed();
    }
}
