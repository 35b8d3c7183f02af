/*
 * Plays a playlist on one MediaPlayer and reports state, song and visualizer changes to a single
 * PlayerListener. play and playCurrent reset the player, read playlist[position], set a source
 * built by ImageLoader.buildAuthUrl and prepare it asynchronously; playback starts in onPrepared.
 * When a track completes, playNext runs, which wraps to the first song. State is sent as the
 * strings "_running_playing_", "_running_pause_" and "_running_stop_". Every field is public and
 * shared through the Holder singleton, with no synchronization here.
 */
package app.player.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.PowerManager;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.event.VideoListHub;
import app.imageloader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

public class MusicPlayer {
    public static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        public final static MusicPlayer instance = new MusicPlayer();

        public static MusicPlayer getInstance() {
            return instance;
        }
    }

    /**
     * Null until resetPlayer creates it, and null again after release.
     */
    public MediaPlayer player = null;
    /**
     * Created only once, from the audio session of the player that exists at that moment; later
     * resets reuse this same object.
     */
    public Visualizer visualizer = null;
    public ArrayList<Song> playlist = null;
    /**
     * Index into playlist; playNext treats a negative value as 0 before it increments.
     */
    public int position = 0;

    public static MediaPlayer getPlayer(MusicPlayer p) {
        return p.player;
    }

    public static final MusicPlayer getInstance() {
        return Holder.getInstance();
    }

    public Song currentSong = null;
    public PlayerListener listener = null;

    public MusicPlayer() {

    }

    /**
     * The Visualizer, playlist and position are kept; only the player and listener are dropped,
     * and the listener is cleared even if reset throws.
     */
    public void release() {
        try {
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        listener = null;
    }

    public final String validateSource(Context context, String source) {
        return ImageLoader.buildAuthUrl(source);
    }

    /**
     * The first call creates a player with a partial wake lock on the music stream. Later calls
     * stop the player, detach its prepared and error listeners, and reset it so a new data source
     * can be set.
     */
    public void resetPlayer(Context context) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    // An idle, preparing or failed player refuses stop(); the reset below still
                    // runs.
                    e.printStackTrace();
                }
                player.setOnPreparedListener(null);
                player.setOnErrorListener(null);
                player.reset();
            }
            // Runs on every reset, but the Visualizer is created only once; the listener is
            // notified again each time.
            initVisualizer(player);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public Visualizer getVisualizer() {
        return visualizer;
    }

    public final void notifyStateChanged(String text) {
        if (listener != null) listener.onStateChanged(text);
    }

    public void notifySongChanged(Song song) {
        if (listener != null) listener.onSongChanged(song);
    }

    public void notifyVisualizerReady(Visualizer v) {
        if (listener != null) listener.onVisualizerReady(v);
    }

    public void pause() {
        if (player == null)
            return;
        player.pause();
        notifyStateChanged("_running_pause_");
    }

    public final void playCurrent(Context context) {
        if (playlist == null) return;
        if (playlist.size() <= 0) return;

        try {
            // If position is out of range, playNext recovers: with 3 songs and position 5, it
            // becomes 6, wraps to 0 and plays the first song.
            currentSong = playlist.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            playNext(context);
            return;
        }

        resetPlayer(context);
        // Returning false leaves the error unhandled, so MediaPlayer then calls the completion
        // listener, which moves on to the next song.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playNext(context);
            }
        });

        // prepareAsync returns before the player is ready, so start() has to wait for this
        // callback.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
            }
        });

        try {
            player.setDataSource(validateSource(context, currentSong.getUrl()));
            player.prepareAsync();

            // The song change is reported as soon as preparation begins, before any audio plays;
            // if setDataSource throws, it is skipped.
            notifySongChanged(currentSong);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * With 3 songs, position 2 becomes 3, which wraps to 0. A null playlist throws a
     * NullPointerException, which the catch below absorbs.
     */
    public void playNext(Context context) {
        try {
            if (position < 0) position = 0;
            ++position;

            // wrap around after the last song
            if (position >= playlist.size())
                position = 0;

            playCurrent(context);

            // Sent even when playCurrent returned early on an empty playlist.
            notifyStateChanged("_running_playing_");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        if (player == null)
            return;
        player.start();
        notifyStateChanged("_running_playing_");
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the songs into this player's own list and goes back to its first song. Null keeps
     * the old list and position.
     */
    public void setPlaylist(ArrayList<Song> playlist) {
        if (playlist == null) return;
        if (this.playlist == null) this.playlist = new ArrayList<>();
        else
            this.playlist.clear();

        this.playlist.addAll(playlist);
        position = 0;
    }

    /**
     * Creating a Visualizer needs the RECORD_AUDIO permission; if that is refused, the hub is
     * asked to request it and visualizer stays null, so the listener is not notified.
     */
    public final void initVisualizer(MediaPlayer player) {
        try {
            if (visualizer == null)
                visualizer = new Visualizer(player.getAudioSessionId());
            notifyVisualizerReady(visualizer);
        } catch (SecurityException e) {
            VideoListHub.getInstance().dispatchRecordAudioPermissionNeeded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(Context context) {
        if (player == null)
            resetPlayer(context);
        playCurrent(context);
        // Sends the playing state even when playCurrent returned without starting anything.
        notifyStateChanged("_running_playing_");
    }

    public void stop() {
        if (player == null) return;
        player.stop();

        notifyStateChanged("_running_stop_");
    }

    //============================PlayerListener==========================
    public interface PlayerListener {
        /**
         * state is one of "_running_playing_", "_running_pause_" or "_running_stop_".
         */
        void onStateChanged(String state);

        void onSongChanged(Song song);

        void onVisualizerReady(Visualizer v);
    }
}
