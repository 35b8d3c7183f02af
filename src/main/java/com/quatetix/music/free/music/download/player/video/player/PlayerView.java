/*
 * Wraps an embedded YoutubePlayerView found in its inflated layout, exposes playback controls, and
 * relays the player's events. Each event reaching youTubeListener is posted to the
 * YoutubePlayerView's thread. There it may update the cached position or duration, then goes to
 * the single VideoPlayerListener set by setCallback, then to every FMPlayerInformer callback. Most
 * control methods do nothing until onFinishInflate has looked up the child views. initPlayer loads
 * the first video, and onReady starts playback once the player reports it is ready. Touch events
 * are refused, so the user cannot operate the embedded player directly.
 */
package com.quatetix.music.free.music.download.player.video.player;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quatetix.music.free.music.download.common.bean.Video;

import app.ids.ViewIds;

public class PlayerView extends FrameLayout {
    /**
     * Last duration reported through onDuration; it stays 0 until the first report arrives.
     */
    private double duration = 0;
    /**
     * Last playback position reported through onCurrentSecond, written on the player view's
     * thread.
     */
    private double second = 0;
    private ProgressBar progressBar;
    /**
     * Set true by initPlayer when loading starts and again by onReady.
     */
    private boolean isHaveInitPlayer = false;
    private Video video;
    /**
     * The one direct listener. For every event it is called before the FMPlayerInformer callbacks.
     */
    private VideoPlayerListener videoPlayerListener = null;
    private YoutubePlayerView youtubePlayerView;

    /**
     * Each callback re-posts its work through youtubePlayerView.post, so the fields and listeners
     * are touched on that view's thread. If youtubePlayerView is still null, the
     * NullPointerException is caught and that event is dropped.
     */
    private YoutubePlayerView.YouTubeListener youTubeListener = new YoutubePlayerView.YouTubeListener() {
        @Override
        public void logs(final String log) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.logs(log);
                        }
                        FMPlayerInformer.getInstance().notifyLogs(log);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onApiChange(final String arg) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onApiChange(arg);
                        }
                        FMPlayerInformer.getInstance().notifyOnApiChange(arg);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCurrentSecond(final double currentSecond) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before any listener runs, so a listener calling getSecond already
                        // sees the new position.
                        second = currentSecond;
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onCurrentSecond(currentSecond);
                        }
                        FMPlayerInformer.getInstance().notifyOnCurrentSecond(currentSecond);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDuration(final double newDuration) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored first, so getDuration returns the new value inside the listener
                        // calls that follow.
                        duration = newDuration;
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onDuration(newDuration);
                        }
                        FMPlayerInformer.getInstance().notifyOnDuration(newDuration);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(final String error) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onError(error);
                        }
                        FMPlayerInformer.getInstance().notifyOnError(error);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onJsPause() {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onJsPause();
                        }
                        FMPlayerInformer.getInstance().notifyJsPause();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onJsResume() {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onJsResume();
                        }
                        FMPlayerInformer.getInstance().notifyJsResume();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaybackQualityChange(final String quality) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onPlaybackQualityChange(quality);
                        }
                        FMPlayerInformer.getInstance().notifyOnPlaybackQualityChange(quality);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaybackRateChange(final String rate) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onPlaybackRateChange(rate);
                        }
                        FMPlayerInformer.getInstance().notifyOnPlaybackRateChange(rate);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReady() {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marked before listeners run, so isHaveInitPlayer is already true inside
                        // their onReady.
                        setHaveInitPlayer(true);
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onReady();
                        }
                        FMPlayerInformer.getInstance().notifyOnReady();
                        // Playback starts on its own once the player is ready, after both the
                        // direct listener and the FMPlayerInformer callbacks have been told.
                        youtubePlayerView.play();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStateChange(final YoutubePlayerView.STATE state) {
            try {
                youtubePlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onStateChange(state);
                        }
                        FMPlayerInformer.getInstance().notifyOnStateChange(state);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    public PlayerView(Context context) {
        super(context);
    }

    /**
     * Uses hardware layers from KitKat on and software layers below it. It needs youtubePlayerView
     * to be set, which is why it runs at the end of onFinishInflate.
     */
    private void initYouTubePlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.youtubePlayerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.youtubePlayerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Does nothing until onFinishInflate has found the player.
     */
    public void clearCache() {
        if (youtubePlayerView != null) {
            youtubePlayerView.clearFormData();
            youtubePlayerView.clearCache(true);
        }
    }

    /**
     * Exceptions from stopping or destroying are passed to the caller; PlayerHolder.destroy
     * catches them.
     */
    public void destroy() throws Exception {
        if (youtubePlayerView != null) {
            youtubePlayerView.stop();
            youtubePlayerView.onDestroy();
        }
    }

    public double getDuration() {
        return duration;
    }

    /**
     * Unlike most methods here this has no null check, so it needs onFinishInflate to have run.
     */
    public YoutubePlayerView.STATE getPlayerState() {
        return youtubePlayerView.getPlayerState();
    }

    public double getSecond() {
        return second;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * The video is stored even when no player has been found yet, but then nothing loads and
     * isHaveInitPlayer is left unchanged. When the player exists, video must be non-null because
     * its id is read.
     */
    public void initPlayer(Video video) {
        this.video = video;
        if (youtubePlayerView != null) {
            isHaveInitPlayer = true;
            // A new WebChromeClient is made on each call, and youTubeListener receives all events
            // from this load.
            youtubePlayerView.initialize(video.getVideoId(), youTubeListener, new WebChromeClient());
        }
    }

    public boolean isHaveInitPlayer() {
        return isHaveInitPlayer;
    }

    // Touches never reach the player
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no child, including the overlay, receives
        // the event, and the rest of that gesture is not delivered to this view either.
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Empty listener so clicks on the overlay are consumed
        findViewById(ViewIds.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Looked up by id from the inflated layout. If an id is absent the field stays null, and
        // the null-checked methods below do nothing.
        this.youtubePlayerView = findViewById(ViewIds.youtubePlayer);
        this.progressBar = findViewById(ViewIds.progressBar);

        initYouTubePlayer();
    }

    public void pause() {
        if (youtubePlayerView != null) {
            youtubePlayerView.pause();
        }
    }

    /**
     * pausePlayer here pairs with resumePlayer in resumeWeb; pause alone, as in pause(), leaves
     * the player itself running.
     */
    public void pauseWeb() {
        if (youtubePlayerView != null) {
            youtubePlayerView.pause();
            youtubePlayerView.pausePlayer();
        }
    }

    /**
     * If the player is in the PAUSE_JS state it is resumed before the new video id is loaded.
     * Reading that state requires youtubePlayerView to be non-null.
     */
    public void play(Video video) {
        this.video = video;
        if (youtubePlayerView.getPlayerState() == YoutubePlayerView.STATE.PAUSE_JS) {
            youtubePlayerView.resumePlayer();
        }
        if (youtubePlayerView != null) {
            youtubePlayerView.onLoadVideo(video.getVideoId());
        }
    }

    public void resumeWeb() {
        if (youtubePlayerView != null) {
            youtubePlayerView.resumePlayer();
            youtubePlayerView.play();
        }
    }

    public void seekTo(double second) {
        if (youtubePlayerView != null) {
            // The value is passed to seekToMillis unchanged.
            youtubePlayerView.seekToMillis(second);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops direct notifications, while the
     * FMPlayerInformer callbacks still fire.
     */
    public void setCallback(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    public void setHaveInitPlayer(boolean haveInitPlayer) {
        isHaveInitPlayer = haveInitPlayer;
    }

    public void setupLoadingState(boolean isLoading) {
        if (progressBar != null) {
            // GONE rather than INVISIBLE, so the hidden progress bar takes no layout space.
            progressBar.setVisibility((isLoading ? View.VISIBLE : View.GONE));
        }
    }

    public void stop() {
        if (youtubePlayerView != null) {
            youtubePlayerView.stop();
        }
    }

    public void play() {
        if (youtubePlayerView != null) {
            youtubePlayerView.play();
        }
    }

    /**
     * The attribute-set constructors are the ones LayoutInflater uses when the view is inflated
     * from XML, as PlayerHolder does.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
