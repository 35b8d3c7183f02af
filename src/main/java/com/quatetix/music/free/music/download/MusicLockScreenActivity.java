/*
 * Shows a full-screen player over the lock screen with the current song, a clock and date,
 * playback progress and the music volume, and lets the user control playback or swipe right to
 * leave. Player state comes in through the PlaybackListener callbacks, which post to the UI thread
 * and update the fields and views set up in onCreate. User actions go out through the player
 * manager obtained from App. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, refreshes the clock each minute and keeps the volume bar in step with outside volume
 * changes.
 */
package com.quatetix.music.free.music.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatetix.music.free.music.download.base.PlainBaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;

import app.player.PlaybackListeners;
import app.util2.AppInfo;
import app.util2.AppState;
import app.util2.DisplayUtil;
import app.event.PlaybackHub;
import app.event.TimerHub;
import app.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Lock screen music player Activity
 */
public class MusicLockScreenActivity extends PlainBaseActivity implements PlaybackListeners.PlaybackListener, View.OnTouchListener {
    // UI
    public TextView timeText, dateText, titleText, singerText, progressText, durationText;
    public SeekBar progressBar, volumeBar;
    public ImageView coverImage, playStatusImage;

    public AudioManager audioManager = null;
    public Song currentSong = null;
    /**
     * Last max applied to the progress bar; starting at -1 makes the first onProgress call set the
     * max and duration text unless max itself is -1.
     */
    public int maxProgress = -1;
    /**
     * Created lazily by updateClock and reused on every minute tick.
     */
    public SimpleDateFormat timeFormat = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_music_lock_screen);
            // Removed again in onDestroy, so callbacks stop once the screen is destroyed.
            PlaybackListeners.getInstance().addListener(this);

            // Touches on the whole window go to onTouch, which drives the swipe-to-dismiss
            // gesture.
            getWindow().getDecorView().setOnTouchListener(this);

            // initViews must come first because every later step reads the view fields it fills.
            initViews();
            initListeners();
            loadCurrentSong();
            updateClock();
            updateDateText();
            initVolume();
            registerReceivers();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Set outside the try so the gesture still has a threshold if setup ran out of memory;
        // onTouch dismisses after half this width.
        swipeThreshold = DisplayUtil.getScreenWidth(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlaybackListeners.getInstance().removeListener(this);
        try {
            // Wrapped because unregisterReceiver throws when the receiver was never registered, as
            // happens if onCreate stopped before registerReceivers.
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStateChanged(final String state) {
        // Posted to the UI thread so view changes happen on the main thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the exact string PLAYING selects the icon; a null state throws inside
                    // the try and is caught.
                    if (state.equals("PLAYING")) {
                        playStatusImage.setSelected(true);
                    } else {
                        playStatusImage.setSelected(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSongChanged(final Song song) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null song is stored as is, and updateSongInfo then catches the resulting
                // exception.
                currentSong = song;
                MusicLockScreenActivity.this.updateSongInfo();
            }
        });
    }

    @Override
    public void onProgress(final int progress, final int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Progress set from code reports fromUser as false, so the seek listener does
                    // not seek back.
                    progressBar.setProgress(progress);
                    progressText.setText(AppInfo.formatTime(progress));

                    // For example, calls with max 200000 twice set the max and duration text only
                    // on the first; a later max of 180000 updates them again.
                    if (maxProgress != max) {
                        maxProgress = max;
                        progressBar.setMax(max);
                        durationText.setText(AppInfo.formatTime(max));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Used for normal back presses, when there is no current song, and by the swipe gesture.
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    public final void initListeners() {
        playStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Command 2 is sent while PLAYING; otherwise command 1 is sent, the video
                    // timer is stopped, and if AppState reports cancelled a previous event is
                    // dispatched on the playback hub.
                    if (App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                        App.getInstance().initPlayerManager().sendCommand(2);
                    } else {
                        App.getInstance().initPlayerManager().sendCommand(1);
                        TimerHub.getInstance().dispatchVideoTimerStop();
                        if (AppState.getInstance().isCancelled()) {
                            PlaybackHub.getInstance().dispatchPrevious();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.music_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The music_next button below mirrors this with command 4.
                    App.getInstance().initPlayerManager().sendCommand(3);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.music_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.getInstance().initPlayerManager().sendCommand(4);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Seeks only for user drags while playing, so updates from onProgress never
                    // trigger a seek.
                    if (fromUser && App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                        App.getInstance().initPlayerManager().seekTo(progress);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public final void loadCurrentSong() {
        try {
            // With no current song there is nothing to show, so the screen closes right away.
            currentSong = App.getInstance().initPlayerManager().getCurrentSong();
            if (currentSong == null) {
                onBackPressed();
            } else {
                updateSongInfo();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public final void updateSongInfo() {
        try {
            titleText.setText(currentSong.getTitle());
            singerText.setText(currentSong.getSinger());
            ImageLoader.loadRounded(MusicLockScreenActivity.this, currentSong.getCover(), coverImage);

            // Keeps the play icon in step with the player even when no state callback has arrived
            // yet.
            if (App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                playStatusImage.setSelected(true);
            } else {
                playStatusImage.setSelected(false);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        timeText = findViewById(R.id.current_time);
        dateText = findViewById(R.id.current_date);
        coverImage = findViewById(R.id.cover);
        titleText = findViewById(R.id.music_title);
        singerText = findViewById(R.id.music_singer);
        progressText = findViewById(R.id.current_progress);
        durationText = findViewById(R.id.total_length);
        progressBar = findViewById(R.id.seekbar);
        playStatusImage = findViewById(R.id.music_status);
        volumeBar = findViewById(R.id.sound_seekbar);
    }

    public final void initVolume() throws NullPointerException {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar runs from 0 to the stream's max, so each step maps to one volume step.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioManager != null) {
                    // FLAG_PLAY_SOUND makes the system play a feedback tone at the new level.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code; the
            // date text is not refreshed here.
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                updateClock();
            } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Reads the music stream level again rather than trusting broadcast extras, so the
                // bar shows the real level after hardware key presses.
                if (audioManager != null && volumeBar != null) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeBar.setProgress(currentVolume);
                }
            }
        }
    };

    public final void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(statusReceiver, intentFilter);
    }

    public final void updateDateText() {
        try {
            // Chinese locales get month before weekday, others weekday first; month and weekday
            // names follow the default locale.
            if (Locale.getDefault().getLanguage().toLowerCase().startsWith("zh")) {
                dateText.setText(new SimpleDateFormat("MMM dd EEE").format(System.currentTimeMillis()));
            } else {
                dateText.setText(new SimpleDateFormat("EEE dd MMM").format(System.currentTimeMillis()));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void updateClock() {
        try {
            if (timeFormat == null) {
                // HH gives a 24-hour clock regardless of locale settings.
                timeFormat = new SimpleDateFormat("HH:mm");
            }
            timeText.setText(timeFormat.format(System.currentTimeMillis()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * X position of the last ACTION_DOWN, the origin for swipe offsets.
     */
    public float touchStartX = 0;
    public int swipeThreshold = 0;
    /**
     * True once a move passes the threshold, so ACTION_UP leaves the view off-screen while the
     * activity exits.
     */
    public boolean dismissing = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Only rightward drags move the view; leftward moves are ignored.
                if (x > touchStartX) {
                    float offset = x - touchStartX;
                    v.setTranslationX(offset);
                    // Fades with distance, e.g. an offset of 300 gives alpha 0.7.
                    v.setAlpha(1F - offset / 1000F);
                    // Integer division: a width of 1080 or 1081 gives 540, so the screen closes
                    // once the drag passes 540 pixels.
                    if (offset > swipeThreshold / 2) {
                        dismissing = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        return false;
                    } else {
                        dismissing = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An unfinished swipe snaps back to full opacity and its resting position.
                if (!dismissing) {
                    v.setAlpha(1F);
                    v.setTranslationX(0);
                }
                break;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
