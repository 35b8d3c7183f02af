/*
 * Plays a song sheet as a timed session: the sheet id comes from the intent, the song list from
 * the catalog API, and playback goes through the shared MusicPlayer. onCreate starts the fetch and
 * a three-second countdown side by side. Each of the two hides its own overlay and calls
 * startPlaybackIfReady, so whichever finishes later starts the music. MusicPlayer reports back
 * through PlayerStateListener, which refreshes the title, the notification, the collect button and
 * a one-second elapsed timer. The ready flag gates leaving the screen, and onDestroy releases the
 * player, clears AppFlags.running, cancels the notification and stops the timer and the countdown.
 */
package com.quatetix.music.free.music.download;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.visualizer.VisualizerView;

import app.api.ApiClient;
import app.api.CommonParams;
import app.api.MusicRepository;
import app.dialog.ConfirmDialog;
import app.dialog.StringActionListener;
import app.event.CancelHub;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.event.VideoListHub;
import app.player.media.MusicPlayer;
import app.player.notification.PlaybackNotificationManager;
import app.util2.JsonUtil;
import app.util2.AppFlags;
import app.visualizer.renderer.BarRenderer;
import app.visualizer.renderer.LineRenderer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RunningActivity extends BaseActivity implements CancelHub.CancelListener {

    public TextView titleView = null;
    public TextView subtitleView = null;
    public TextView timingView = null;
    public ImageView collectButton = null;
    public ImageView playStatusButton = null;
    public FrameLayout loadingLayout = null;
    public FrameLayout countdownLayout = null;
    public ImageView countdownImage = null;
    public VisualizerView visualizerView = null;
    /**
     * Counts countdown repeats: 1 before the first repeat, 2 after it, 3 after the second;
     * onAnimationRepeat uses it to pick the next number image.
     */
    public int countdown = 1;
    public ValueAnimator countdownAnimator = null;
    /**
     * Read from the intent extra "id"; null or empty makes the screen finish.
     */
    public String sheetId = null;
    // The id of the session on screen, for the notification that reopens it.
    public static String runningId = null;
    /**
     * The parsed playlist. It stays null until a successful response is parsed.
     */
    public ArrayList<Song> songs = null;
    // Advances the elapsed play time once per second while playing.
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    playTime = playTime + 1000;
                    timingView.setText(formatDuration(playTime));
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Null until the player first reports a state. togglePlayback and playNext read null as
     * "playback never started".
     */
    public String playingState = null;
    /**
     * Set once playback has started or the sheet failed to load; until then the back action is
     * ignored.
     */
    public boolean ready = false;
    /**
     * Mirrors whether the current song is in the default music set, as MusicRepository last
     * reported.
     */
    public boolean collected = false;
    public long playTime = 0;
    public Song currentSong = null;

    public class PlayStatusClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            togglePlayback();
        }

    }

    public class PlayNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            playNext();
        }

    }

    public class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }

    }

    public class CollectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            toggleCollect();
        }

    }

    public class PlayerStateListener implements MusicPlayer.PlayerListener {

        @Override
        public void onSongChanged(Song song) {
            try {
                // Kept for toggleCollect, which adds or removes this song.
                currentSong = song;
                titleView.setText(song.getTitle());
                subtitleView.setText(song.getArtist());
                checkCollected(song);
                PlaybackNotificationManager.getInstance().setSong(getApplicationContext(), song);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStateChanged(String state) {
            playingState = state;
            try {
                // Only the playing state runs the timer. Removing pending messages before posting
                // keeps a single tick chain, so repeated playing reports don't speed up the clock.
                if (state.equals("_running_playing_")) {
                    playStatusButton.setSelected(true);
                    PlaybackNotificationManager.getInstance().updateNotification(getApplicationContext(), true, false);
                    timerHandler.removeMessages(0);
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                    return;
                }
                // Any other state, such as pause or stop, deselects the button and halts the
                // elapsed timer.
                playStatusButton.setSelected(false);
                PlaybackNotificationManager.getInstance().updateNotification(getApplicationContext(), false, false);
                timerHandler.removeMessages(0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisualizerReady(Visualizer visualizer) {
            try {
                // Visualizer throws SecurityException without the RECORD_AUDIO permission. The
                // view is left without data and VideoListHub reports the missing permission.
                visualizerView.setVisualizer(MusicPlayer.getInstance().getVisualizer());
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                VideoListHub.getInstance().dispatchRecordAudioPermissionNeeded();
                e.printStackTrace();
            }
        }

    }

    /**
     * Stacks a line renderer and a 32-argument bar renderer in the same pink. With LIGHTEN, each
     * bar pixel keeps the lighter of the bar colour and what is already drawn under it.
     */
    public final void initVisualizer() {
        try {
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(3.0f);
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(255, 222, 92, 143));
            LineRenderer lineRenderer = new LineRenderer(linePaint, true);
            visualizerView.addRenderer(lineRenderer);
            Paint barPaint = new Paint();
            barPaint.setStrokeWidth(12.0f);
            barPaint.setAntiAlias(true);
            barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            barPaint.setColor(Color.argb(255, 222, 92, 143));
            BarRenderer barRenderer = new BarRenderer(barPaint, 32, true);
            visualizerView.addRenderer(barRenderer);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes with the custom close transition, not the default one.
     */
    public final void finishActivity() {
        finish();
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    /**
     * Drops the hours field when it is zero. For example, 3725000 ms is 3725 s, which becomes 1 h,
     * 2 min, 5 s and prints "01:02:05", while 65000 ms prints "01:05"; hours don't wrap at 24.
     */
    public String formatDuration(long millis) {
        int totalSeconds = (int) (millis / 1000L);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * finishActivity only schedules the close, so onCreate still goes on to load and count down
     * even when the id is missing.
     */
    public final void readSheetIdFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finishActivity();
            return;
        }
        sheetId = intent.getStringExtra("id");
        if (TextUtils.isEmpty(sheetId)) {
            finishActivity();
        }
    }

    public final void bindViews() {
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        visualizerView = findViewById(R.id.visualizerView);
        timingView = findViewById(R.id.timing);
        collectButton = findViewById(R.id.collect);
        playStatusButton = findViewById(R.id.play_status);
        countdownLayout = findViewById(R.id.layoutCountdown);
        countdownImage = findViewById(R.id.countdown);
        loadingLayout = findViewById(R.id.layoutLoading);
        // Called after visualizerView is bound, since the renderers are added to that view.
        initVisualizer();
        playStatusButton.setOnClickListener(new PlayStatusClickListener());
        findViewById(R.id.play_next).setOnClickListener(new PlayNextClickListener());
        findViewById(R.id.button_finish).setOnClickListener(new FinishClickListener());
        collectButton.setOnClickListener(new CollectClickListener());
    }

    public final void loadSongSheet() {
        // The sheet id is URL-encoded and CommonParams appends the shared query parameters. Both
        // callbacks move to the UI thread before touching fields or views.
        ApiClient.fetchUrlWithErrorCallback("http://api.catalog.example/Publicapi/getSongSheetData?id=" + Uri.encode(sheetId) + "&" + CommonParams.buildQueryString(this), new ApiClient.ResultCallback() {

            public class ResponseRunnable implements Runnable {
                private final String text;

                public ResponseRunnable(String text) {
                    this.text = text;
                }

                @Override
                public void run() {
                    try {
                        // The body must be a JSON array of songs. A parse error, a null list or an
                        // empty list sets ready and shows the failure toast, so the user can still
                        // leave through the back action.
                        JSONArray array = new JSONArray(text);
                        songs = JsonUtil.parseSongs(array);
                        if (songs == null) {
                            ready = true;
                            showToastText(getString(R.string.running_failed));
                        } else if (songs.size() <= 0) {
                            ready = true;
                            showToastText(getString(R.string.running_failed));
                        } else {
                            // Hiding the loading overlay clears one of the two gates in
                            // startPlaybackIfReady. If the countdown is still showing, the call
                            // returns and the countdown's end starts playback.
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                            startPlaybackIfReady();
                        }
                    } catch (JSONException e) {
                        ready = true;
                        showToastText(getString(R.string.running_failed));
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        // A null here sets ready without a toast.
                        ready = true;
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ready = true;
                        showToastText(getString(R.string.running_failed));
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                runOnUiThread(new ResponseRunnable(response));
            }

        });
    }

    /**
     * The lookup answers through a callback, which stores the result and then refreshes the
     * button.
     */
    public final void checkCollected(Song song) {
        try {
            MusicRepository.checkEntry(getApplicationContext(), song.getId(), "__default_music_set__",
                    new MusicRepository.BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    collected = result;
                    updateCollectState();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void startPlayback() {
        // The listener is installed before play, so the callbacks triggered by play reach this
        // screen.
        MusicPlayer.getInstance().setListener(new PlayerStateListener());
        MusicPlayer.getInstance().resetPlayer(getApplicationContext());
        MusicPlayer.getInstance().setPlaylist(songs);
        MusicPlayer.getInstance().play(getApplicationContext());
        // Setting ready here lets the back action work once playback has begun.
        ready = true;
    }

    public final void playNext() {
        // Before any state has been reported, the next button starts the whole playlist instead of
        // skipping.
        if (playingState == null) {
            startPlayback();
            return;
        }
        if (playingState.equals("_running_playing_")) {
            MusicPlayer.getInstance().playNext(getApplicationContext());
        } else {
            // When not playing, the current track is stopped before advancing.
            MusicPlayer.getInstance().stop();
            MusicPlayer.getInstance().playNext(getApplicationContext());
        }
    }

    public final void updateCollectState() throws NullPointerException {
        try {
            collectButton.setSelected(collected);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Playback starts only once both the countdown and the loading overlay are gone, and never
    // after the screen is destroyed (cancelling the countdown there also ends it).
    public final synchronized void startPlaybackIfReady() throws NullPointerException {
        if (isDestroyed()) {
            return;
        }
        // Each caller hides only its own overlay before calling, so the first of the fetch and the
        // countdown to finish returns here, and the second one starts playback.
        if (countdownLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        startPlayback();
    }

    public final void toggleCollect() {
        try {
            // Both paths read currentSong, which is null before the first song change; that
            // exception is caught and logged.
            if (collected) {
                MusicRepository.removeFromMenu(getApplicationContext(), currentSong.getId(), "__default_music_set__",
                        new MusicRepository.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // A successful removal returns true and clears collected. A failed one
                        // leaves the song marked, and then no change event is sent.
                        collected = !result;
                        updateCollectState();
                        if (!collected) {
                            SongStateHub.getInstance().dispatchMusterChangedByName("__default_music_set__");
                        }
                    }
                });
            } else {
                MusicRepository.addSong(getApplicationContext(), currentSong, "__default_music_set__",
                        new MusicRepository.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // Only a successful add marks the song and announces that the default set
                        // changed.
                        collected = result;
                        updateCollectState();
                        if (result) {
                            SongStateHub.getInstance().dispatchMusterChangedByName("__default_music_set__");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void togglePlayback() {
        if (playingState == null) {
            startPlayback();
            return;
        }
        // Only the three known state strings are handled; any other value leaves the player
        // unchanged.
        if (playingState.equals("_running_playing_")) {
            MusicPlayer.getInstance().pause();
        } else if (playingState.equals("_running_pause_")) {
            MusicPlayer.getInstance().resume();
        } else if (playingState.equals("_running_stop_")) {
            MusicPlayer.getInstance().play(getApplicationContext());
        }
    }

    public void onBackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The back action is ignored until ready, and even then it only opens the confirm dialog.
        // Only dismissing that dialog releases the player and closes the screen; selecting an
        // option does nothing.
        if (!ready) {
            return;
        }
        new ConfirmDialog(this, new StringActionListener() {
            @Override
            public void onSelected(String text) {
            }

            @Override
            public void onDismissed(String text) {
                MusicPlayer.getInstance().release();
                finishActivity();
            }
        }).show();
    }

    @Override
    public void onCancel() {
        // An event from CancelHub pauses playback but leaves the screen open.
        MusicPlayer.getInstance().pause();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_running);
        // Paired with removeListener in onDestroy.
        CancelHub.getInstance().addListener(this);
        bindViews();
        readSheetIdFromIntent();
        loadSongSheet();
        startCountdown();
        // Other timers are stopped before this screen takes over playback. AppFlags.running
        // stays true until onDestroy.
        TimerHub.getInstance().dispatchMusicTimerStop();
        TimerHub.getInstance().dispatchVideoTimerStop();
        PlaybackHub.getInstance().dispatchPrevious();
        setAdsEnabled(false);
        AppFlags.running = true;
        // Stores the sheet id statically, which can be null when the intent had none.
        runningId = sheetId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CancelHub.getInstance().removeListener(this);
        // Releases the shared player and clears the running flag, so playback does not continue
        // without this screen.
        MusicPlayer.getInstance().release();
        AppFlags.running = false;
        PlaybackNotificationManager.getInstance().cancel(getApplicationContext());
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
        }
        // Cancelling stops the repeat callbacks and image changes after the screen is gone.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
    }

    @Override
    public void onTogglePlay() {
        togglePlayback();
    }

    @Override
    public void onNext() {
        playNext();
    }

    public final void startCountdown() {
        // Fades the number image from opaque to clear over each second. One run plus two repeats
        // makes three seconds in total, and the two repeats swap the image to "two" and then to
        // "one".
        countdownAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        countdownAnimator.setDuration(1000);
        countdownAnimator.setRepeatCount(2);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                if (countdownImage != null) {
                    countdownImage.setAlpha(value);
                }
            }
        });
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the countdown overlay clears the second gate before playback is tried.
                if (countdownLayout != null) {
                    countdownLayout.setVisibility(View.GONE);
                }
                startPlaybackIfReady();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                try {
                    if (countdown == 1) {
                        countdown = countdown + 1;
                        countdownImage.setImageResource(R.mipmap.running_count_two);
                    } else if (countdown == 2) {
                        countdown = countdown + 1;
                        countdownImage.setImageResource(R.mipmap.running_count_one);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        countdownAnimator.start();
    }

}
