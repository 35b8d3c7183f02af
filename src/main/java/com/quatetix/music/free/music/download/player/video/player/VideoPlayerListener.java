/*
 * Receives events from one PlayerView, which calls it on the player view's thread before passing
 * the same event to FMPlayerInformer's callbacks.
 */
package com.quatetix.music.free.music.download.player.video.player;

public interface VideoPlayerListener {
    void logs(String log);
    void onApiChange(String arg);
    void onCurrentSecond(double seconds);
    void onDuration(double duration);
    void onError(String error);
    void onJsPause();
    void onJsResume();
    void onPlaybackQualityChange(String quality);
    void onPlaybackRateChange(String rate);
    void onReady();
    void onStateChange(YoutubePlayerView.STATE state);
}
