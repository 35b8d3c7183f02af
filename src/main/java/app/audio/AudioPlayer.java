/*
 * Plays one audio file at a time, looping, through a single MediaPlayer that is created on first
 * use and then reused. play resets the player and installs a listener that starts playback once
 * preparation finishes. It then hands over the file's descriptor and calls prepareAsync, so the
 * method returns before any sound starts. stop halts and resets the player but keeps it for the
 * next play. Errors are printed and swallowed, so a failed play leaves the player silent.
 */
package app.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;

public class AudioPlayer {
    public MediaPlayer player = null;

    public final void resetPlayer() {
        try {

            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                if (player.isPlaying()) {
                    player.stop();
                }
                // Drops the listener from the previous play before reset, so the listener that
                // play installs next is the only one that can call start.
                player.setOnPreparedListener(null);
                player.reset();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void play(String path) {
        try {
            resetPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setLooping(true);
            FileInputStream fin = new FileInputStream(path);
            player.setDataSource(fin.getFD());
            fin.close();
            // Returns at once; start runs later from the prepared listener, which reads the same
            // player field.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
    }
}
