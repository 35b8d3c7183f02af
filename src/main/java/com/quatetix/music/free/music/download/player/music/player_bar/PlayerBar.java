/*
 * A playback bar view that shows the current song's title, artist and cover, a progress bar, and a
 * play button whose icon follows a string play state. After inflation it looks up its child views
 * and wires three click handlers: the play button sends a command through PlayerClient, while the
 * playlist button and the bar itself report to ListenerHub. Its colors and icons come from a theme
 * index stored in Prefs, read each time it is attached to a window and again whenever the play
 * state is set. setPlayState and setProgress catch NullPointerException, and setSong catches any
 * exception, printing it instead of failing.
 */
package com.quatetix.music.free.music.download.player.music.player_bar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.ids.DrawableIds;
import app.ids.ViewIds;
import app.player.PlayerClient;
import app.player.ui.ListenerHub;
import app.util2.AppState;
import app.util2.Prefs;
import app.event.PlaybackHub;
import app.event.TimerHub;
import app.imageloader.ImageLoader;

public class PlayerBar extends RelativeLayout {

    /**
     * Null until setSong runs; while it is null the play button ignores clicks.
     */
    public Song song = null;
    /**
     * Compared only against "PLAYING"; any other value, including the initial "NONE", counts as
     * not playing for both icon choice and click handling.
     */
    public String playState = "NONE";
    /**
     * All view fields are found by id in onFinishInflate and are null before inflation finishes.
     */
    public ImageView coverView;
    public ImageView playButton;
    public ImageView playlistButton;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView artistView;

    /**
     * Child views are not resolved here; that happens in onFinishInflate.
     */
    public PlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the state first, then returns early for null or empty strings, so the icon keeps its
     * previous image in that case. Otherwise it reads the theme index (default 2 when unset) and
     * picks the _DARK icon pair only for index 7; within a pair, "PLAYING" gets the playing icon
     * and anything else the paused one, e.g. state "STOPPED" under theme 3 shows PAUSED_ICON.
     */
    public void setPlayState(String playState) {
        this.playState = playState;
        if (TextUtils.isEmpty(this.playState))
            return;
        try {
            int idx = Prefs.getInt(getContext(), "_tag_theme_index_", 2);
            // theme 7 is the light theme and uses its own icon set
            if (idx == 7) {
                if (playState.equals("PLAYING"))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON_DARK);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON_DARK);
            } else {
                if (playState.equals("PLAYING"))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
            }
        } catch (NullPointerException e) {
            // Reached if playButton is still null because inflation has not finished; the new
            // state was already stored above.
            e.printStackTrace();
        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max: with an
     * old max of 100, setting progress 150 first would be cut to 100 and stay there after max
     * became 200.
     */
    public void setProgress(int progress, int max) {
        try {
            this.progressBar.setMax(max);
            this.progressBar.setProgress(progress);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The song is stored before the views are touched, so even when the catch fires the play
     * button's click handler sees the new value. A null song is stored, then fails on getTitle,
     * leaving the old text and cover shown.
     */
    public void setSong(Song song) {
        try {
            this.song = song;
            this.titleView.setText(song.getTitle());
            this.artistView.setText(song.getArtist());
            ImageLoader.loadWithCropTransform(getContext(), song.getCover(), this.coverView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the theme on every attach, using the same Prefs key and default 2 as setPlayState.
     * Indices 0 to 6 share text colors and the non-_DARK icons and differ only in background (0 a
     * solid color, 1 to 6 one drawable each); 7 changes background, text colors and all icons. Any
     * other index leaves the views as inflated. The constant-first equals makes a null playState
     * count as not playing, but there is no NullPointerException guard, so the child views must
     * already be found.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int idx = Prefs.getInt(getContext(), "_tag_theme_index_", 2);
        switch (idx) {
            case 0:
                setBackgroundColor(Color.parseColor("#07133A"));
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 1:
                setBackgroundResource(DrawableIds.BACKGROUND_1);
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 2:
                setBackgroundResource(DrawableIds.BACKGROUND_2);
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 3:
                setBackgroundResource(DrawableIds.BACKGROUND_3);
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 4:
                setBackgroundResource(DrawableIds.BACKGROUND_4);
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 5:
                setBackgroundResource(DrawableIds.BACKGROUND_5);
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 6:
                setBackgroundResource(DrawableIds.BACKGROUND_6);
                this.titleView.setTextColor(Color.parseColor("#00ffed"));
                this.artistView.setTextColor(Color.parseColor("#f3f4f5"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON);
                break;
            case 7:
                setBackgroundColor(Color.parseColor("#f3f4f5"));
                this.titleView.setTextColor(Color.parseColor("#333333"));
                this.artistView.setTextColor(Color.parseColor("#2196f3"));
                if ("PLAYING".equals(playState))
                    this.playButton.setImageResource(DrawableIds.PLAYING_ICON_DARK);
                else
                    this.playButton.setImageResource(DrawableIds.PAUSED_ICON_DARK);
                this.playlistButton.setImageResource(DrawableIds.PLAYLIST_ICON_DARK);
                break;
        }
    }

    /**
     * Runs once the XML children exist; every setter and onAttachedToWindow depend on the fields
     * assigned here.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        coverView = findViewById(ViewIds.COVER_VIEW);
        playButton = findViewById(ViewIds.PLAY_BUTTON);
        playlistButton = findViewById(ViewIds.PLAYLIST_BUTTON);
        titleView = findViewById(ViewIds.TITLE_VIEW);
        artistView = findViewById(ViewIds.ARTIST_VIEW);
        progressBar = findViewById(ViewIds.PROGRESS_BAR);

        // Does nothing until a song is set. In state "PLAYING" it sends command 2; otherwise it
        // sends command 1, tells TimerHub to stop its video timer and, if AppState reports
        // cancelled, also dispatches a previous-item event. The handler never changes playState or
        // the icon; those change only through setPlayState. Exceptions from the hubs are printed
        // and the click is dropped.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (song != null) {
                        if (playState.equals("PLAYING"))
                            PlayerClient.getInstance().sendCommand(2);
                        else {
                            PlayerClient.getInstance().sendCommand(1);
                            TimerHub.getInstance().dispatchVideoTimerStop();
                            if (AppState.getInstance().isCancelled())
                                PlaybackHub.getInstance().dispatchPrevious();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListenerHub.getInstance().notifyPlayListClicked();
            }
        });

        // Bar clicks are reported separately from the buttons, since a child with its own click
        // listener consumes the touch and keeps it from reaching this listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListenerHub.getInstance().notifyBarClicked();
            }
        });
    }

}
