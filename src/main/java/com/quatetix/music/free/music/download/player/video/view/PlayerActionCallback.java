/*
 * Lists the user actions a player view passes on to its owner: full-screen switches, dragging,
 * seeking to a second, moving through the playlist and changing modes. Each implementer decides
 * what each action does.
 */
package com.quatetix.music.free.music.download.player.video.view;

/**
 * What PlayerCarrier's buttons, seekbar and gestures ask of the player service.
 */
public interface PlayerActionCallback {
    void changeToFullFromBar();
    void changeToFullFromFloatWindow();
    void onActionDown();
    void onCancel();
    void onCompiler();
    void onDrag(int deltaX, int deltaY);
    void onExitPowerMode();
    void onPlayMode();
    void onPlayNext();
    void onPlayPre();
    void onPlayStatus();
    void onPlaylist();
    void onPowerMode();
    void onSeek(double second);
    void onYouTube();
}
