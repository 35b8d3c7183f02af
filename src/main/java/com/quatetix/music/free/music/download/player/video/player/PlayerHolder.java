/*
 * Keeps one PlayerView, inflated from a layout, in a static field, so every caller of
 * getPlayerView gets the same view until destroy clears it.
 */
package com.quatetix.music.free.music.download.player.video.player;

import android.content.Context;
import android.view.LayoutInflater;

import app.ids.LayoutIds;

public class PlayerHolder {
    private static PlayerView playerView;

    public static PlayerView getPlayerView(Context context){
        // Inflates only on the first call. If inflation throws, null is returned and the next call
        // tries again.
        if (playerView == null){
            try {
                playerView = (PlayerView) LayoutInflater.from(context).inflate(LayoutIds.playerView, null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return playerView;
    }

    public void destroy(){
        if (playerView != null){
            try {
                playerView.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Cleared even when destroy threw, so the next getPlayerView inflates a fresh view.
            playerView = null;
        }
    }
}
