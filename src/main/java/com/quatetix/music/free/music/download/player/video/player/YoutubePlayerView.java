/*
 * Acts out the embedded web player's state changes on the main thread without loading any page.
 * initialize reports ready; play reports the fixed DURATION and starts a once-a-second tick that
 * advances the current second and ends playback at DURATION. Every state change goes through
 * setState, which informs the listener and cancels the tick unless the new state is PLAYING, so
 * pause, stop and the pause and resume calls all halt the counting.
 */
package com.quatetix.music.free.music.download.player.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the online video site's embedded web player, a host that can't be had here. It
 * loads nothing from the network: it walks the player through its states for the project's code
 * (ready, playing with duration and one tick a second, ended after DURATION seconds).
 */
public class YoutubePlayerView extends WebView {

    public static final int DURATION = 30;

    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE, PAUSE_JS, RESUME_JS
    }

    /** The embedded player reports the events that VideoPlayerListener carries. */
    public interface YouTubeListener extends VideoPlayerListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubeListener listener;
    private STATE state = STATE.NONE;
    private String videoId;
    /**
     * Playback position in seconds: reset by initialize and onLoadVideo, set directly by
     * seekToMillis, and raised by one on each tick.
     */
    private double second = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting from 0, the thirtieth tick brings second to 30 and ends playback instead of
            // posting again; after a seek to 25, five more ticks reach the end.
            second++;
            listener.onCurrentSecond(second);
            if (second >= DURATION) {
                setState(STATE.ENDED);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String videoId, YouTubeListener listener, WebChromeClient webChromeClient) {
        this.listener = listener;
        setWebChromeClient(webChromeClient);
        this.videoId = videoId;
        second = 0;
        setState(STATE.UNSTARTED);
        // The state goes to UNSTARTED before onReady and no tick is started; counting begins only
        // with play or onLoadVideo.
        listener.onReady();
    }

    public STATE getPlayerState() {
        return state;
    }

    public void onLoadVideo(String videoId) {
        this.videoId = videoId;
        second = 0;
        setState(STATE.BUFFERING);
        // The listener sees BUFFERING, and then, from play, the duration and PLAYING.
        play();
    }

    public void play() {
        // Does nothing until initialize has given a listener and a video id. play never resets
        // second, so after a pause counting resumes where it stopped.
        if (listener == null || videoId == null) return;
        listener.onDuration(DURATION);
        setState(STATE.PLAYING);
        // Removing any pending tick first keeps a single tick chain running even when play is
        // called twice.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        // Only these three states move to PAUSED; from any other state the call is ignored and the
        // listener hears nothing.
        if (state == STATE.PLAYING || state == STATE.BUFFERING || state == STATE.RESUME_JS) setState(STATE.PAUSED);
    }

    public void pausePlayer() {
        setState(STATE.PAUSE_JS);
        if (listener != null) listener.onJsPause();
    }

    public void resumePlayer() {
        setState(STATE.RESUME_JS);
        if (listener != null) listener.onJsResume();
    }

    public void seekToMillis(double second) {
        this.second = second;
        if (listener != null) listener.onCurrentSecond(second);
    }

    public void stop() {
        setState(STATE.UNSTARTED);
    }

    public void onDestroy() {
        // The tick is removed before listener is nulled, because the tick calls the listener
        // without checking it.
        handler.removeCallbacks(tick);
        listener = null;
        destroy();
    }

    private void setState(STATE state) {
        this.state = state;
        if (state != STATE.PLAYING) handler.removeCallbacks(tick);
        if (listener != null) listener.onStateChange(state);
    }
}
