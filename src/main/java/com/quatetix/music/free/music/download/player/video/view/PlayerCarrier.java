/*
 * Moves a single PlayerView between four layouts that are inflated from ViewStubs only when first
 * needed: a floating window, a power-mode screen, a full player and a compact bar. Each public
 * setup method inflates its stub once, detaches the player from its current parent, adds it at a
 * fixed dp size, refreshes the play icon and then shows its own layout while hiding the other
 * three. Button taps, drags and short taps all go out through a PlayerActionCallback, while
 * playback values come back in through setDuration, setSecond, setPlayMode and updatePlayStatus.
 * The current Video and its collected flag, kept in the default MV set of MusicDatabase, feed the
 * full player's title, cover and heart.
 */
package com.quatetix.music.free.music.download.player.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.common.view.SlideView;
import com.quatetix.music.free.music.download.player.video.player.PlayerView;
import com.quatetix.music.free.music.download.player.video.player.YoutubePlayerView;

import app.util2.AppInfo;
import app.util2.AppState;
import app.util2.DisplayUtil;
import app.util2.Prefs;
import app.event.SongStateHub;
import app.music.database.MusicDatabase;
import app.imageloader.ImageLoader;
import app.ids.SizeIds;
import app.ids.ViewIds;
import app.ids.DrawableIds;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Acts as its own click listener for every control in all four layouts, so onClick tells each
 * button apart by its view id.
 */
public class PlayerCarrier extends FrameLayout implements View.OnClickListener {

    /**
     * The views below are bound only after their stub inflates and stay null until then, which is
     * why most setters check for null or catch NullPointerException.
     */
    private FrameLayout full_container;
    private FrameLayout float_container;
    private FrameLayout power_container;
    private ImageView full_backImageView;
    private FrameLayout bar_container;
    private ImageView full_play_mode;
    private ImageView full_tagHeart;
    private ImageView float_playStatus;
    private ImageView power_playStatus;
    private ImageView full_playStatus;
    private SeekBar full_seekbar;
    private ImageView bar_playList;
    private ImageView bar_status;

    private TextView full_current_progress;
    private TextView full_total_length;
    private TextView full_title;
    private TextView full_subtitle;
    private TextView bar_title;

    private LinearLayout bar_rootView;

    private SlideView power_slide;

    /**
     * Found in onFinishInflate. Once a stub has inflated, calling setVisibility on the ViewStub is
     * applied to the view it inflated, so these references keep switching the layouts after
     * inflation.
     */
    private ViewStub stubFloatPlayer;
    private ViewStub stubPowerPlayer;
    private ViewStub stubFullPlayer;
    private ViewStub stubPlayerBar;
    /**
     * Root of the inflated full player; onTouchEvent checks its visibility so that touches are
     * left alone while the full player is showing.
     */
    private View fullPlayerView;

    /**
     * Raw screen position of the last touch event, updated on every move so that each drag step is
     * measured from the previous event.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Time of the last ACTION_DOWN in milliseconds, used on release to tell a short tap from a
     * longer press.
     */
    private long actionTime = 0;

    /**
     * Each flag is set only after its stub inflates without exception, so a failed inflate is
     * tried again on the next setup call.
     */
    private boolean isHaveInitStubFloatPlayer = false;
    private boolean isHaveInitStubPowerPlayer = false;
    private boolean isHaveInitStubFullPlayer = false;
    private boolean isHaveInitStubBarPlayer = false;

    /**
     * Null until setCallback runs; every forwarding path checks it, so events that arrive before
     * then are dropped.
     */
    private PlayerActionCallback callback = null;
    /**
     * Last duration in seconds applied to the seek bar; it is -1 until the first call, so the
     * first duration other than -1 is always applied.
     */
    private int preDuration = -1;


    /**
     * Whether the current video is in the default MV set. It is written on the main thread by the
     * database callbacks and read by the heart toggle to choose between adding and removing.
     */
    private boolean collect_status = false;
    /**
     * Set by setPlayingVideo and read when layouts inflate later, so titles and the cover can
     * still be filled if the video arrived before its layout.
     */
    private Video video = null;

    /**
     * The constructors only defer to FrameLayout. The stubs are looked up in onFinishInflate, so
     * the setup methods rely on this view being inflated from a layout that contains all four
     * stubs.
     */
    public PlayerCarrier(Context context) {
        super(context);
    }

    public PlayerCarrier(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCarrier(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the floating layout once and wires its buttons; the power-mode button's visibility
     * is read from AppState only here, at inflation. ViewStub.inflate throws IllegalStateException
     * when the stub has already been inflated or has no parent, and that case is only logged.
     */
    private void initFloatPlayer() {
        if (isHaveInitStubFloatPlayer) return;
        try {
            stubFloatPlayer.inflate();
            isHaveInitStubFloatPlayer = true;
            float_container = findViewById(ViewIds.float_container);
            float_playStatus = findViewById(ViewIds.float_play_status);

            findViewById(ViewIds.float_close).setOnClickListener(this);
            findViewById(ViewIds.float_previous).setOnClickListener(this);
            findViewById(ViewIds.float_next).setOnClickListener(this);
            findViewById(ViewIds.float_power_mode).setOnClickListener(this);
            float_playStatus.setOnClickListener(this);

            if (AppState.getInstance().isPowerModeEnabled()) {
                findViewById(ViewIds.float_power_mode).setVisibility(View.VISIBLE);
            } else {
                findViewById(ViewIds.float_power_mode).setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the full layout once, keeps its root for onTouchEvent, binds the display views and
     * wires every control to onClick. The power-mode and YouTube buttons are shown or hidden from
     * AppState only at this point.
     */
    private void initFullPlayer() {
        if (isHaveInitStubFullPlayer) return;
        try {
            fullPlayerView = stubFullPlayer.inflate();
            isHaveInitStubFullPlayer = true;
            full_backImageView = findViewById(ViewIds.full_back_image);
            full_container = findViewById(ViewIds.full_container);

            full_tagHeart = findViewById(ViewIds.full_tag_heart);
            full_title = findViewById(ViewIds.full_title);
            full_subtitle = findViewById(ViewIds.full_subtitle);

            full_current_progress = findViewById(ViewIds.full_current_progress);
            full_seekbar = findViewById(ViewIds.full_seekbar);
            full_total_length = findViewById(ViewIds.full_total_length);
            full_play_mode = findViewById(ViewIds.full_play_mode);
            full_playStatus = findViewById(ViewIds.full_play_status);

            findViewById(ViewIds.full_action_down).setOnClickListener(this);
            findViewById(ViewIds.full_compiler).setOnClickListener(this);
            findViewById(ViewIds.full_playlist).setOnClickListener(this);
            findViewById(ViewIds.full_youtube).setOnClickListener(this);
            full_tagHeart.setOnClickListener(this);
            findViewById(ViewIds.full_power_mode).setOnClickListener(this);
            full_play_mode.setOnClickListener(this);
            findViewById(ViewIds.full_previous).setOnClickListener(this);
            findViewById(ViewIds.full_next).setOnClickListener(this);
            full_playStatus.setOnClickListener(this);

            if (AppState.getInstance().isPowerModeEnabled()) {
                findViewById(ViewIds.full_power_mode).setVisibility(View.VISIBLE);
            } else {
                findViewById(ViewIds.full_power_mode).setVisibility(View.GONE);
            }

            if (AppState.getInstance().isYoutubeEnabled()) {
                findViewById(ViewIds.full_youtube).setVisibility(View.VISIBLE);
            } else {
                findViewById(ViewIds.full_youtube).setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the bar once and binds its title, play button and playlist button. It catches any
     * Exception rather than only IllegalStateException, so a failure while binding is also logged
     * instead of thrown.
     */
    private void initPlayerBar() {
        if (isHaveInitStubBarPlayer) return;
        try {
            stubPlayerBar.inflate();
            isHaveInitStubBarPlayer = true;
            bar_container = findViewById(ViewIds.bar_container);
            bar_title = findViewById(ViewIds.bar_title);
            // setPlayingVideo ran before this first inflation and could not set the title
            if (video != null) bar_title.setText(video.getTitle());
            bar_status = findViewById(ViewIds.bar_status);
            bar_status.setOnClickListener(this);
            bar_rootView = findViewById(ViewIds.bar_root_view);
            bar_playList = findViewById(ViewIds.bar_play_list);
            bar_playList.setOnClickListener(this);
            bar_rootView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the power layout once and wires the previous, next and play buttons; the slide
     * listener is attached in setupPowerPlayer, not here.
     */
    private void initPowerPlayer() {
        if (isHaveInitStubPowerPlayer) return;
        try {
            stubPowerPlayer.inflate();
            isHaveInitStubPowerPlayer = true;

            power_slide = findViewById(ViewIds.power_slide);
            power_container = findViewById(ViewIds.power_container);
            power_playStatus = findViewById(ViewIds.power_play_status);

            findViewById(ViewIds.power_previous).setOnClickListener(this);
            findViewById(ViewIds.power_next).setOnClickListener(this);
            power_playStatus.setOnClickListener(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only looks the four stubs up; nothing is inflated until a setup method asks for its layout.
     */
    private void initViews() {
        stubFloatPlayer = findViewById(ViewIds.stub_float_player);
        stubPowerPlayer = findViewById(ViewIds.stub_power_player);
        stubFullPlayer = findViewById(ViewIds.stub_full_player);
        stubPlayerBar = findViewById(ViewIds.stub_player_bar);
    }

    /**
     * Binds the stubs once the children from XML exist; before this runs, every stub field is
     * null.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Every control in all layouts shares this listener, and controls with the same role in
     * different layouts map to one callback, such as the four play buttons to onPlayStatus. The
     * heart is handled here through the database rather than through the callback, and other taps
     * are dropped while no callback is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.float_close) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (v.getId() == ViewIds.float_previous || v.getId() == ViewIds.full_previous || v.getId() == ViewIds.power_previous) {
            if (callback != null) {
                callback.onPlayPre();
            }
        } else if (v.getId() == ViewIds.float_next || v.getId() == ViewIds.full_next || v.getId() == ViewIds.power_next) {
            if (callback != null) {
                callback.onPlayNext();
            }
        } else if (v.getId() == ViewIds.float_power_mode || v.getId() == ViewIds.full_power_mode) {
            if (callback != null) {
                callback.onPowerMode();
            }
        } else if (v.getId() == ViewIds.float_play_status || v.getId() == ViewIds.full_play_status || v.getId() == ViewIds.power_play_status || v.getId() == ViewIds.bar_status) {
            if (callback != null) {
                callback.onPlayStatus();
            }
        } else if (v.getId() == ViewIds.full_action_down) {
            if (callback != null) {
                callback.onActionDown();
            }
        } else if (v.getId() == ViewIds.full_compiler) {
            if (callback != null) {
                callback.onCompiler();
            }
        } else if (v.getId() == ViewIds.full_playlist || v.getId() == ViewIds.bar_play_list) {
            if (callback != null) {
                callback.onPlaylist();
            }
        } else if (v.getId() == ViewIds.full_youtube) {
            if (callback != null) {
                callback.onYouTube();
            }
        } else if (v.getId() == ViewIds.full_tag_heart) {
            updateHeartStatus();
        } else if (v.getId() == ViewIds.full_play_mode) {
            if (callback != null) {
                callback.onPlayMode();
            }
        } else if (v.getId() == ViewIds.bar_root_view) {
            if (callback != null) {
                callback.changeToFullFromBar();
            }
        }
    }

    /**
     * Replaces any earlier callback; passing null stops all forwarding.
     */
    public void setCallback(PlayerActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the floating window by inflating it if needed, moving the player into it at 182 by 102
     * dp and hiding the other three layouts. A null view still inflates the layout but returns
     * before anything is shown or hidden.
     */
    public void setupFloatPlayer(PlayerView view) {
        initFloatPlayer();
        if (view == null) return;
        // A view can belong to only one parent, so the player is taken out of whichever container
        // held it. removeAllViews clears every child of that container, not just the player.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(getContext(), 180 + 2),
                (int) DisplayUtil.dpToPx(getContext(), 96 + 6));

        float_container.addView(view, lp);
        updatePlayStatus(view.getPlayerState());

        // Setting GONE on a stub that was never inflated leaves it uninflated, while on an
        // inflated stub the visibility reaches the inflated layout.
        if (stubFloatPlayer != null) stubFloatPlayer.setVisibility(View.VISIBLE);
        if (stubPowerPlayer != null) stubPowerPlayer.setVisibility(View.GONE);
        if (stubFullPlayer != null) stubFullPlayer.setVisibility(View.GONE);
        if (stubPlayerBar != null) stubPlayerBar.setVisibility(View.GONE);
    }


    /**
     * Shows the power layout with the player at 320 by 180 dp, following the same steps as
     * setupFloatPlayer.
     */
    public void setupPowerPlayer(PlayerView view) {
        initPowerPlayer();
        if (view == null) return;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(getContext(), 318 + 2),
                (int) DisplayUtil.dpToPx(getContext(), 178 + 2));

        power_container.addView(view, lp);
        updatePlayStatus(view.getPlayerState());

        if (stubFloatPlayer != null) stubFloatPlayer.setVisibility(View.GONE);
        if (stubPowerPlayer != null) stubPowerPlayer.setVisibility(View.VISIBLE);
        if (stubFullPlayer != null) stubFullPlayer.setVisibility(View.GONE);
        if (stubPlayerBar != null) stubPlayerBar.setVisibility(View.GONE);

        // Set again on every call, replacing the previous listener. When the slide completes it
        // asks the callback to leave power mode and then resets the slider so it can be slid
        // again.
        power_slide.setOnFinishListener(new SlideView.OnFinishListener() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onExitPowerMode();
                }
                power_slide.reset();
            }
        });
    }

    /**
     * Shows the full player at 292 by 164 dp. Title, cover and heart are refreshed before the null
     * check, so they update even when no player view is given, and the seek bar is then synced to
     * the player's duration and position.
     */
    public void setupFullPlayer(PlayerView view) {
        initFullPlayer();
        setupFullPlayerMsg();
        if (view == null) return;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(getContext(), 290 + 2),
                (int) DisplayUtil.dpToPx(getContext(), 162 + 2));

        full_container.addView(view, lp);

        // Both values are cast to int and taken as seconds, the same unit the seek bar's max and
        // progress use.
        setDuration((int) view.getDuration());
        setSecond((int) view.getSecond());
        updatePlayStatus(view.getPlayerState());

        if (stubFloatPlayer != null) stubFloatPlayer.setVisibility(View.GONE);
        if (stubPowerPlayer != null) stubPowerPlayer.setVisibility(View.GONE);
        if (stubFullPlayer != null) stubFullPlayer.setVisibility(View.VISIBLE);
        if (stubPlayerBar != null) stubPlayerBar.setVisibility(View.GONE);

        // Only the release of the thumb is reported, so dragging the seek bar sends a single
        // onSeek with the final progress in seconds rather than one call per change.
        full_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onSeek(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Fills the full player's title, subtitle, cover and heart from the current video. A
     * NullPointerException on the title, from a null video or a full layout not yet inflated, ends
     * the method before the cover or the database lookup; a failing subtitle is only logged and
     * the rest still runs.
     */
    public void setupFullPlayerMsg() {
        try {
            full_title.setText(video.getTitle());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        try {
            full_subtitle.setText(video.getSubtitle());
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return;
            }
        }
        try {
            // The heart icon changes only when the background lookup started by updateHeart(Video)
            // returns on the main thread.
            ImageLoader.loadImage(getContext(), video.getCover(), full_backImageView);
            updateHeart(video);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bar with the player at 96 by 56 dp, applies the saved theme to the bar's
     * background, title and icons, then sets the play button from the player's state.
     */
    public void setupPlayerBar(PlayerView view) {
        initPlayerBar();
        if (view == null) return;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(getContext(), 94 + 2),
                (int) DisplayUtil.dpToPx(getContext(), 54 + 2));

        bar_container.addView(view, lp);
        setPlayerBarBackground();
        updatePlayStatus(view.getPlayerState());

        if (stubFloatPlayer != null) stubFloatPlayer.setVisibility(View.GONE);
        if (stubPowerPlayer != null) stubPowerPlayer.setVisibility(View.GONE);
        if (stubFullPlayer != null) stubFullPlayer.setVisibility(View.GONE);
        if (stubPlayerBar != null) stubPlayerBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the seek bar max and the total-length text from a duration in seconds, converted to
     * milliseconds for formatting, so 215 becomes 215000. A value equal to the last recorded one
     * returns at once; the value is recorded before the views are touched, and calls made before
     * the full layout exists end in a logged NullPointerException.
     */
    public void setDuration(int duration) {
        try {
            if (duration == preDuration) return;
            preDuration = duration;
            full_seekbar.setMax(duration);
            full_total_length.setText(AppInfo.formatTime(duration * 1000));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the seek bar to a position in seconds and shows it as elapsed time. The
     * seconds-to-milliseconds product is an int, so it stays exact only up to 2147483 seconds;
     * before the full layout exists, the call is only logged.
     */
    public void setSecond(int second) {
        try {
            full_seekbar.setProgress(second);
            full_current_progress.setText(AppInfo.formatTime(second * 1000));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a drawable resource chosen by the caller; the play mode itself is not tracked here.
     */
    public void setPlayMode(int drawableId) {
        try {
            full_play_mode.setImageResource(drawableId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a player state onto every inflated play button. UNSTARTED, BUFFERING, CUED, RESUME_JS
     * and PLAYING count as playing, and any other state, including null, counts as paused. The
     * full and bar buttons toggle their selected state, the float and power buttons swap their
     * image, and views not yet inflated are skipped.
     */
    public void updatePlayStatus(YoutubePlayerView.STATE state) {
        if (state == YoutubePlayerView.STATE.UNSTARTED ||
                state == YoutubePlayerView.STATE.BUFFERING || state == YoutubePlayerView.STATE.CUED ||
                state == YoutubePlayerView.STATE.RESUME_JS || state == YoutubePlayerView.STATE.PLAYING) {
            if (full_playStatus != null) {
                full_playStatus.setSelected(true);
            }
            if (float_playStatus != null) {
                float_playStatus.setImageResource(DrawableIds.float_status_playing);
            }
            if (power_playStatus != null) {
                power_playStatus.setImageResource(DrawableIds.power_status_playing);
            }
            if (bar_status != null) {
                bar_status.setSelected(true);
            }
        } else {
            if (full_playStatus != null) {
                full_playStatus.setSelected(false);
            }
            if (float_playStatus != null) {
                float_playStatus.setImageResource(DrawableIds.float_status_paused);
            }
            if (power_playStatus != null) {
                power_playStatus.setImageResource(DrawableIds.power_status_paused);
            }
            if (bar_status != null) {
                bar_status.setSelected(false);
            }
        }
    }

    /**
     * Turns touches on the non-full layouts into drag deltas and short taps; while the full player
     * is visible, touches go straight to FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fullPlayerView != null && fullPlayerView.getVisibility() == View.VISIBLE) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                actionTime = System.currentTimeMillis();
                break;
            // Each move reports the offset from the previous event, not from the press, and then
            // stores the new point. Pressing at x 100 and moving to 130 and then 135 sends dx 30
            // followed by dx 5.
            case MotionEvent.ACTION_MOVE:
                try {
                    int dx = (int) (event.getRawX() - startX);
                    int dy = (int) (event.getRawY() - startY);

                    if (callback != null) {
                        callback.onDrag(dx, dy);
                    }
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            // Only the visibility of the full layout is checked, so this also runs for the power
            // and bar layouts. A release or cancel counts as a tap regardless of how far the
            // finger moved: a press at 1000 ms released at 1150 gives dt 150 and opens the full
            // player, while a release at 1300 does not.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long dt = System.currentTimeMillis() - actionTime;
                if (dt <= 200) {
                    // a short tap on the floating window switches to the full player
                    if (callback != null) {
                        callback.changeToFullFromFloatWindow();
                    }
                }
        }
        // The drag and tap callbacks do not consume the event; the result in every case is
        // whatever FrameLayout returns.
        return super.onTouchEvent(event);
    }

    /**
     * Reads the saved theme index, defaulting to 2 when none is stored, and styles the bar. Themes
     * 0 and 7 use a plain background color and 1 to 6 use a drawable, and theme 7 also switches
     * the text color and icons to its own variants. Any other index leaves the bar unchanged.
     */
    private void setPlayerBarBackground() {
        switch (Prefs.getInt(getContext(), "_tag_theme_index_", 2)) {
            case 0:
                setViewStatus("#07133A",
                        -1,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 1:
                setViewStatus(null,
                        DrawableIds.bar_bg_theme_1,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 2:
                setViewStatus(null,
                        DrawableIds.bar_bg_theme_2,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 3:
                setViewStatus(null,
                        DrawableIds.bar_bg_theme_3,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 4:
                setViewStatus(null,
                        DrawableIds.bar_bg_theme_4,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 5:
                setViewStatus(null,
                        DrawableIds.bar_bg_theme_5,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 6:
                setViewStatus(null,
                        DrawableIds.bar_bg_theme_6,
                        "#00ffed",
                        SizeIds.playStatus,
                        DrawableIds.bar_playlist);
                break;
            case 7:
                setViewStatus("#f3f4f5",
                        -1,
                        "#333333",
                        SizeIds.playStatusLightTheme,
                        DrawableIds.bar_playlist_light_theme);
                break;

            default:
                break;
        }
    }

    /**
     * A bgDrawable of -1 means bgColor is parsed as the background; otherwise the drawable is used
     * and bgColor is ignored. Color.parseColor throws IllegalArgumentException on an unknown color
     * string, and only NullPointerException is caught here.
     */
    private void setViewStatus(String bgColor,
                               int bgDrawable,
                               String color,
                               int playStatus,
                               int playList) {
        try {
            if (bgDrawable == -1) {
                if (bar_rootView != null) {
                    bar_rootView.setBackgroundColor(Color.parseColor(bgColor));
                }
            } else {
                if (bar_rootView != null) {
                    bar_rootView.setBackgroundResource(bgDrawable);
                }
            }

            if (bar_title != null) bar_title.setTextColor(Color.parseColor(color));
            if (bar_status != null) bar_status.setImageResource(playStatus);
            if (bar_playList != null) bar_playList.setImageResource(playList);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the video before anything else so that layouts inflated later can read it, then
     * refreshes the full player and the bar title if they already exist. A null video is still
     * stored, and any resulting NullPointerException is only logged.
     */
    public void setPlayingVideo(Video video) {
        try {
            this.video = video;
            setupFullPlayerMsg();
            if (bar_title != null) bar_title.setText(video.getTitle());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Loads on a background thread whether the video is in the default MV set
    private void updateHeart(final Video video) {
        // The query runs on the io scheduler using the enclosing video, and its result reaches
        // collect_status and the icon on the main thread. A null video fails in getVideoId before
        // anything is scheduled and is only logged.
        try {
            Observable.just(video.getVideoId())
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String videoId) throws Exception {

                            return MusicDatabase.getInstance(getContext())
                                    .isVideoInMenu(video.getVideoId(), "__default_mv_set__");
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    collect_status = aBoolean;
                    updateHeart();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the current video's membership in the default MV set according to collect_status.
     * Database work runs on the io scheduler; the flag and icon are then updated on the main
     * thread and SongStateHub is told the set changed. A null video fails before anything is
     * scheduled and is only logged.
     */
    private void updateHeartStatus() {
        try {
            if (collect_status) {
                // remove the video from the default MV set
                Observable.just(video.getVideoId()).map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String videoId) throws Exception {
                        try {
                            MusicDatabase.getInstance(getContext()).deleteVideoFromMenuByName(videoId, "__default_mv_set__");
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A successful delete returns true and clears the flag; if the delete
                        // throws, false is returned and the video stays marked as collected.
                        collect_status = !aBoolean;
                        updateHeart();
                        SongStateHub.getInstance().dispatchMusterChangedByName("__default_mv_set__");
                    }
                });
            } else {
                // add the video to the default MV set
                Observable.just(video)
                        .map(new Function<Video, Boolean>() {
                            @Override
                            public Boolean apply(Video video) throws Exception {
                                try {
                                    // Checking first means a tap made while collect_status is out
                                    // of date does not add the video to the set a second time.
                                    if (!MusicDatabase.getInstance(getContext()).isVideoInMenu(video.getVideoId(), "__default_mv_set__")) {
                                        MusicDatabase.getInstance(getContext()).addVideoToMenuByName(video, "__default_mv_set__");
                                    }
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // True after the add or when the video was already present, and false only
                        // when a database call threw.
                        collect_status = aBoolean;
                        updateHeart();
                        SongStateHub.getInstance().dispatchMusterChangedByName("__default_mv_set__");
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the collected or uncollected heart from collect_status. It is reached only after the
     * full layout has bound full_tagHeart; otherwise it would throw NullPointerException.
     */
    private void updateHeart() throws NullPointerException {
        if (collect_status) {
            full_tagHeart.setImageResource(DrawableIds.heart_collected);
        } else {
            full_tagHeart.setImageResource(DrawableIds.heart_uncollected);
        }
    }
}
