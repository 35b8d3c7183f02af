/*
 * The ringing screen. It shows the time and title of the alarm whose id comes in the data extra
 * and loops that alarm's sound. Snooze and slide-to-dismiss become package-limited broadcasts that
 * carry the alarm id. A broadcast on the close action finishes the screen, and onDestroy releases
 * the player and the receiver.
 */
package com.quatetix.music.free.music.download.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.alarm.bean.Alarm;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.alarm.view.UnlockView;
import com.quatetix.music.free.music.download.base.BaseActivity;

import app.alarm.AlarmScheduler;

/**
 * The ringing screen, started by receiver.AlarmReceiver with the alarm id in "data". It plays the
 * alarm's song; snooze and slide-to-dismiss are sent back to AlarmReceiver, which closes it.
 */
public class AlarmViewerActivity extends BaseActivity implements UnlockView.UnlockListener {

    public Alarm alarm;
    public MediaPlayer mediaPlayer;

    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen appear over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alarm_viewer);
        // Registered before the id check, so an early finish still pairs with the unregister in
        // onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("com.android.process.alarm.viewer.close"));

        alarm = AlarmScheduler.getAlarm(this, getIntent().getStringExtra("data"));
        if (alarm == null) {
            // An unknown or deleted id means nothing rings.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.timer)).setText(String.format("%02d:%02d", alarm.getHour(), alarm.getMinute()));
        ((TextView) findViewById(R.id.title)).setText(alarm.getTitle());
        ((UnlockView) findViewById(R.id.unlockView)).setListener(this);

        // Any failure to load or prepare the sound is only logged; the screen stays open but
        // silent.
        try {
            mediaPlayer = new MediaPlayer();
            if (alarm.getAudio() == null) {
                // With no song chosen, the system default alarm sound plays.
                mediaPlayer.setDataSource(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
            } else {
                mediaPlayer.setDataSource(alarm.getAudio());
            }
            // Looping keeps the sound going until the activity is destroyed.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSnooze(View v) {
        // setPackage keeps the broadcast inside this app; this screen does not finish here and
        // waits for the close broadcast.
        sendBroadcast(new Intent("com.android.process.alarm.manager.delay").setPackage(getPackageName()).putExtra("id", alarm.getAlarmId()));
    }

    @Override
    public void onUnlocked() {
        // Called on every drag step past the threshold: only the first one counts.
        if (isFinishing()) return;
        sendBroadcast(new Intent("com.android.process.alarm.manager.cancel").setPackage(getPackageName()).putExtra("id", alarm.getAlarmId()));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; release also frees a player whose prepare
        // failed.
        unregisterReceiver(closeReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
