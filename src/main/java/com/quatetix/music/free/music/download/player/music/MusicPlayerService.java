/*
 * Runs music playback in a bound service. Clients call the IMusicPlayer stub, which forwards to
 * service methods that share the playlist, the current index, the play state and the play mode. A
 * play request resets the single MediaPlayer, rebuilds its equalizer and bass boost, and prepares
 * the current song asynchronously. Once prepared, the song starts and a handler loop pushes
 * progress to registered callbacks each second. Completion picks the next song by play mode, and
 * play-state and song changes are sent to all callbacks and mirrored in the playback notification.
 * Clients must bind first, since the callback list is created in onBind.
 */
package com.quatetix.music.free.music.download.player.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetix.music.free.music.download.common.IMusicPlayer;
import com.quatetix.music.free.music.download.common.MusicPlayerCallback;
import com.quatetix.music.free.music.download.common.bean.Song;

import app.util2.AudioEffects;
import app.util2.Prefs;
import app.event.TimerHub;
import app.event.VideoListHub;
import app.player.notification.PlaybackNotificationManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 核心服务逻辑实现。
 */
public class MusicPlayerService extends Service implements TimerHub.TimerListener {

    /**
     * One player is reused across songs. resetMediaPlayer creates it lazily, and only onDestroy
     * releases it.
     */
    public MediaPlayer mediaPlayer = null;

    /**
     * Index into playList of the song being played. It stays -1 until a song is chosen, so
     * playCurrent before then hits IndexOutOfBoundsException and plays nothing.
     */
    public int currentIndex = -1;

    /**
     * Null until the first replacePlayList. Readers either return early on null or catch the
     * NullPointerException.
     */
    public List<Song> playList = null;

    /**
     * Stays null until onBind, and the broadcast methods catch the NullPointerException until
     * then.
     */
    public RemoteCallbackList<MusicPlayerCallback> callbackList = null;

    public String playState = "NONE"; //NONE, PAUSE, PLAYING, STOPPED

    /**
     * playNext and playPrevious choose the next index from this mode. An unknown value makes them
     * do nothing.
     */
    public String playMode = "music_cycle_play"; //music_cycle_play, music_random_play, music_single_play

    /**
     * Built without a looper argument, so it runs on the main thread that creates the service.
     * Message 1024 drives the progress loop.
     */
    public Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1024) {
                // Progress is only sent while playing, but the loop keeps ticking while paused, so
                // updates come back after resume().
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    broadcastProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }

                // Reposts itself every time. Only removeMessages(1024) in play(), stop() or
                // onDestroy() ends the loop.
                progressHandler.sendEmptyMessageDelayed(1024, 1000);
            }
        }
    };

    /**
     * Expects a freshly reset player, which play() provides. A null playList, a bad currentIndex
     * or an unreadable file is caught and printed, leaving the player idle and silent.
     */
    public final void playCurrent() {

        try {
            Song song = playList.get(currentIndex);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop(false);
                    // Returning false lets MediaPlayer also call the completion listener, so after
                    // this stop the service moves on through playNext.
                    return false;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The visualizer is switched off before the next song is loaded.
                    if (AudioEffects.visualizer != null) {
                        AudioEffects.visualizer.setEnabled(false);
                    }
                    playNext();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    if (progressHandler != null) {
                        // The loop starts only here, once audio actually plays. play() removed
                        // older messages, so only one loop runs at a time.
                        progressHandler.sendEmptyMessage(1024);
                    }
                }
            });


            // URLs beginning with http in any letter case are streamed. Anything else is opened as
            // a local file path.
            if (song.getUrl().toLowerCase().startsWith("http")) {
                mediaPlayer.setDataSource(song.getUrl());

            } else {
                FileInputStream inputStream = new FileInputStream(song.getUrl());
                mediaPlayer.setDataSource(inputStream.getFD());
                // MediaPlayer keeps its own reference to the descriptor once setDataSource
                // returns, so closing the stream here does not cut playback.
                inputStream.close();
            }

            mediaPlayer.prepareAsync();

            // Set before onPrepared fires, so clients see PLAYING while the song is still being
            // prepared or buffered.
            playState = "PLAYING";
            broadcastPlayState("PLAYING");
            broadcastSongChanged(song);
            PlaybackNotificationManager.getInstance().setSong(this, song);

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();

        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void play() {

        // Pending progress messages are cleared so that only one loop exists. Calling play while
        // playing restarts the current song from the start.
        try {

            if (progressHandler != null) {
                progressHandler.removeMessages(1024);
            }
            resetMediaPlayer();
            playCurrent();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void resume() {
        // Only valid after pause, because a stopped or idle player cannot start without being
        // prepared again. The state still becomes PLAYING when no player exists.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        playState = "PLAYING";
        broadcastPlayState("PLAYING");
        // A notification cancelled by Close (or by a radio session) forgot its song: the rebuilt
        // one shows this service's current song again.
        PlaybackNotificationManager.getInstance().setSong(this, getCurrentSong());
        PlaybackNotificationManager.getInstance().updateNotification(this, true, false);
    }

    /**
     * 初始化mediaPlayer
     */
    public final void resetMediaPlayer() {

        // The first call builds the player with a partial wake lock, so the CPU keeps running
        // while the screen is off.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } else {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                // An idle, preparing or failed player refuses stop(); the reset below still runs.
                ex.printStackTrace();
            }
            // The old prepared and error listeners are dropped, and playCurrent installs fresh
            // ones.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.reset();
        }

        try {
            // The visualizer is a global built once, on the audio session of the player present at
            // that time. Later resets keep the same instance.
            if (AudioEffects.visualizer == null) {
                AudioEffects.visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            }

        } catch (SecurityException ex) {

            // A Visualizer needs record-audio permission. Without it a SecurityException lands
            // here and the video list hub is told the permission is needed.
            VideoListHub.getInstance().dispatchRecordAudioPermissionNeeded();
            ex.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Equalizer and bass boost are rebuilt on every reset. Their failures are rethrown as
            // NullPointerException or UnsupportedOperationException, printed here, and playback
            // goes on without the effect.
            initEqualizer();

        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        }

        try {
            initBassBoost();

        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        }
    }

    public final Song getCurrentSong() {
        // Returns null both when there is no playlist and when the index lies outside it, as with
        // the initial -1.
        if (playList == null) {
            return null;
        }

        try {
            return playList.get(currentIndex);

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playState = "PAUSE";
        broadcastPlayState("PAUSE");
        // The notification switches to its paused look without being cancelled. The progress loop
        // keeps running but sends nothing.
        PlaybackNotificationManager.getInstance().updateNotification(this, false, false);
    }

    /**
     * 播放下一首
     */
    public final void playNext() {

        // Called by the completion listener and by command 4. With no list or an empty list
        // nothing happens, so playback simply ends.
        if (playList == null) {
            return;
        }

        if (playList.size() <= 0) {
            return;
        }

        try {

            //==============================顺序播放
            if (playMode.equals("music_cycle_play")) {
                // Cycle mode wraps around. With 3 songs, index 2 becomes 3 and is reset to 0, and
                // the initial -1 becomes 0.
                currentIndex++;
                //===========================如果越过下限，就从0开始
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                //============================如果达到上限，就从0开始
                else if (currentIndex >= playList.size()) {
                    currentIndex = 0;
                }
                play();
                return;
            }
            //==============================随机播放
            else if (playMode.equals("music_random_play")) {
                Random random = new Random();
                // nextInt(size) yields 0 to size-1, and the current song can be drawn again.
                currentIndex = random.nextInt(playList.size());
                if (currentIndex == playList.size()) {
                    currentIndex--;
                }
                play();
                return;
            } else if (playMode.equals("music_single_play")) {
                // Single mode keeps currentIndex, so the same song replays, also after each
                // completion.
                play();
                return;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 播放上一首
     */
    public final void playPrevious() {
        if (playList == null) {
            return;
        }
        if (playList.size() <= 0) {
            return;
        }

        try {
            if (playMode.equals("music_cycle_play")) {
                // No wrap-around here. From index 0 it goes to -1 and is clamped back to 0, so the
                // first song restarts.
                currentIndex--;
                //===========================如果越过下限，就从0开始
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                play();
                return;
            } else if (playMode.equals("music_random_play")) {
                Random random = new Random();
                currentIndex = random.nextInt(playList.size());
                if (currentIndex == playList.size()) {
                    currentIndex--;
                }
                play();
                return;
            } else if (playMode.equals("music_single_play")) {
                play();
                return;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public final void clearPlayList() {
        if (playList != null) {
            playList.clear();
        }
    }

    public final synchronized void removeSong(Song song) {
        try {
            // Removes the first equal song, and currentIndex is not adjusted. With [A, B, C] at
            // index 2 (C), removing A leaves index 2 past the end, so getCurrentSong returns null.
            playList.remove(song);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public final void insertSongsAfterCurrent(List<Song> songs) {
        if (playList == null) {
            return;
        }
        // The current song keeps its index because the new songs go after it, or to the front from
        // the initial -1. An index past the list end throws IndexOutOfBoundsException, which is
        // not caught here.
        playList.addAll(currentIndex + 1, songs);
    }

    public final void stop(boolean cancelNotification) {
        // Only the music timer passes true here. The stop command and player errors keep the
        // notification visible.
        if (progressHandler != null) {
            progressHandler.removeMessages(1024);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                // A failed player, as in onError, refuses stop().
                ex.printStackTrace();
            }
        }
        // A stopped player must be prepared again. play() does this through a reset, but resume()
        // does not.
        playState = "STOPPED";
        broadcastPlayState("STOPPED");
        PlaybackNotificationManager.getInstance().updateNotification(this, false, cancelNotification);
    }

    public final void seekTo(int progress) {
        if (mediaPlayer != null) {
            // Position in milliseconds, as MediaPlayer expects.
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Synchronized because RemoteCallbackList allows one broadcast at a time. An overlapping
     * beginBroadcast would throw IllegalStateException, which is caught here.
     */
    public final synchronized void broadcastProgress(int currentProgress, int maxProgress) {
        try {
            int broadCount = callbackList.beginBroadcast();

            for (int i = 0; i < broadCount; i++) {
                // A RemoteException from one dead client is printed, and the loop goes on to the
                // others.
                try {
                    callbackList.getBroadcastItem(i).onProgressUpdate(currentProgress, maxProgress);

                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            // finishBroadcast must pair with beginBroadcast before the next broadcast can start.
            callbackList.finishBroadcast();

        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void broadcastSongChanged(Song song) {
        try {
            // Same pattern as broadcastProgress, delivering the newly loaded song.
            int broadCount = callbackList.beginBroadcast();

            for (int i = 0; i < broadCount; i++) {
                try {
                    callbackList.getBroadcastItem(i).onSongChanged(song);

                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            callbackList.finishBroadcast();

        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void broadcastPlayState(String state) {
        try {
            // Same pattern, delivering one of the state strings that playState holds.
            int broadCount = callbackList.beginBroadcast();

            for (int i = 0; i < broadCount; i++) {
                try {
                    callbackList.getBroadcastItem(i).onPlayStateChanged(state);

                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            callbackList.finishBroadcast();

        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Songs are copied into the service's own list. When the current song is still in it,
     * currentIndex follows it to its new place; otherwise it is left as is. A null argument
     * throws from addAll.
     */
    public final void replacePlayList(List<Song> songList) {
        // The current song is read before the list is cleared, since afterwards it can no longer
        // be found. From [A, B, C] at index 1 (B), the new list [C, B] gives index 1 by equals.
        // The new list [D] leaves index 1, and getCurrentSong then returns null.
        Song current = getCurrentSong();
        if (playList == null) {
            playList = new ArrayList<>();
        } else {
            playList.clear();
        }

        playList.addAll(songList);
        if (playList.indexOf(current) >= 0) {
            currentIndex = playList.indexOf(current);
        }
    }

    /**
     * Tied to the player's audio session and rebuilt by initBassBoost on each reset.
     */
    public BassBoost bassBoost = null;

    /**
     * Does nothing until the effect exists, and the strength is not written to preferences.
     */
    public final void setBassBoostStrength(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public final BassBoost getBassBoost() {

        // Builds the effect on demand and publishes it through AudioEffects. Errors are printed,
        // and the field is returned even when it is still null.
        try {
            if (bassBoost == null) {
                initBassBoost();
            }

            AudioEffects.bassBoost = bassBoost;

        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return bassBoost;
    }

    public final void initBassBoost() {
        try {
            // Without a player, resetMediaPlayer builds one and itself calls initBassBoost.
            // Returning here avoids building the effect twice.
            if (mediaPlayer == null) {
                resetMediaPlayer();
                return;
            }

            // The previous effect is released before it is replaced, so native effects do not
            // pile up.
            if (bassBoost != null) {
                bassBoost.release();
            }
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            // Bass boost follows the same switch preference as the equalizer.
            boolean isBassBoostEnabled = Prefs.getBoolean(this, "_equalizer_switch_", false);
            bassBoost.setEnabled(isBassBoostEnabled);

            if (isBassBoostEnabled) {
                // The strength is stored as a string. A non-numeric value throws
                // NumberFormatException, which neither catch below handles.
                String strength = Prefs.getString(this, "_tag_bass_boost_", "0");
                bassBoost.setStrength(Short.parseShort(strength));
            }

        } catch (NullPointerException ex) {
            throw new NullPointerException();

        } catch (UnsupportedOperationException ex) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Same life cycle as bassBoost: rebuilt on each reset and released in onDestroy.
     */
    public Equalizer equalizer = null;

    public final Equalizer getEqualizer() {
        try {
            if (equalizer == null) {
                initEqualizer();
            }

            AudioEffects.equalizer = equalizer;

        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return equalizer;
    }

    public final void initEqualizer() {
        try {
            if (mediaPlayer == null) {
                resetMediaPlayer();
                return;
            }

            // Priority 0, bound to the current player's audio session, so it is rebuilt whenever
            // the session's player is reset. The previous one is released first.
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            boolean isEqualizerEnabled = Prefs.getBoolean(this, "_equalizer_switch_", false);
            equalizer.setEnabled(isEqualizerEnabled);

            //====================重新播放时恢复
            if (equalizer != null) {

                short bands = equalizer.getNumberOfBands();
                for (short band = 0; band < bands; band++) {
                    short level = equalizer.getBandLevel(band);
                    equalizer.setBandLevel(band, level);
                }
            }

        } catch (NullPointerException ex) {
            throw new NullPointerException();

        } catch (UnsupportedOperationException ex) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The callback list created here holds registrations until onDestroy kills it.
        callbackList = new RemoteCallbackList<>();
        return playerStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The play mode is read from preferences only here. Changes made through setPlayMode are
        // not saved.
        playMode = Prefs.getString(this, "play_mode", "music_cycle_play");
        // Stays registered for the service's lifetime, so the sleep timer can reach
        // onMusicTimerStop.
        TimerHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (callbackList != null) {
            // kill unregisters every callback, and later register calls fail.
            callbackList.kill();
        }
        TimerHub.getInstance().removeListener(this);
        // The progress loop, the player with its wake lock and the effects end with the service.
        progressHandler.removeMessages(1024);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }

        if (AudioEffects.visualizer != null) {
            AudioEffects.visualizer.release();
            AudioEffects.visualizer = null;
        }
    }

    public final void applyEqualizerPreset() {

        // Makes sure the equalizer exists, then applies the preset index saved as a string. A
        // non-numeric value throws NumberFormatException, which is not caught here.
        getEqualizer();

        if (equalizer != null) {
            try {

                String scenes = Prefs.getString(this, "_tag_scenes_style_", "0");
                equalizer.usePreset(Short.parseShort(scenes));

            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void setEqualizerEnabled(boolean enabled) {

        // Changes only the live effect. The switch preference is untouched, so the next reset
        // restores the stored value.
        getEqualizer();

        if (equalizer != null) {
            try {
                equalizer.setEnabled(enabled);

            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void setEqualizerBandLevel(short band, short level) {

        // The level is in millibels and is not written to preferences.
        getEqualizer();

        if (equalizer != null) {
            try {
                equalizer.setBandLevel(band, level);
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMusicTimerStop() {
        // The music sleep timer stops playback and also cancels the notification.
        stop(true);
    }

    @Override
    public void onVideoTimerStop() {

    }

    /**
     * Binder calls land here on binder threads, not the main thread, and most forward to the
     * service's methods above.
     */
    public IMusicPlayer.Stub playerStub = new IMusicPlayer.Stub() {

        @Override
        public void setDataSource(String path) throws RemoteException {

        }

        @Override
        public void loadBassBoost() throws RemoteException {
            getBassBoost();
        }

        @Override
        public void loadEqualizer() throws RemoteException {
            getEqualizer();
        }

        @Override
        public void applyEqualizerPreset() throws RemoteException {
            MusicPlayerService.this.applyEqualizerPreset();
        }

        @Override
        public void seekTo(int progress) throws RemoteException {
            MusicPlayerService.this.seekTo(progress);
        }

        @Override
        public void playSpecifiedItem(int position) throws RemoteException {
            // No bounds check is done here. An invalid position leaves the reset player idle,
            // because playCurrent catches the IndexOutOfBoundsException.
            currentIndex = position;
            MusicPlayerService.this.play();
        }

        @Override
        public Song getCurrentSong() throws RemoteException {
            return MusicPlayerService.this.getCurrentSong();
        }

        @Override
        public String getPlayState() throws RemoteException {
            return playState;
        }

        @Override
        public void setPlayList(List<Song> songs) throws RemoteException {
            replacePlayList(songs);
        }

        @Override
        public void removeSong(Song song) throws RemoteException {
            MusicPlayerService.this.removeSong(song);
        }

        @Override
        public void insertSongsAfterCurrent(List<Song> songs) throws RemoteException {
            MusicPlayerService.this.insertSongsAfterCurrent(songs);
        }

        @Override
        public void sendCommand(int command) throws RemoteException {

            // Command codes: 1 is play or resume, 2 is pause or stop, 3 is previous, 4 is next,
            // and any other value is ignored.
            switch (command) {

                case 1:
                    // From PAUSE the prepared player simply continues. In any other state,
                    // including PLAYING, play() reloads the current song from the start.
                    if (playState == "PAUSE") {
                        resume();
                    } else {
                        MusicPlayerService.this.play();
                    }
                    break;
                case 2:
                    // Pressing this while not playing stops the player.
                    if (playState == "PLAYING") {
                        MusicPlayerService.this.pause();
                    } else {
                        stop(false);
                    }
                    break;
                case 3:
                    playPrevious();
                    break;
                case 4:
                    MusicPlayerService.this.playNext();
                    break;
            }
        }

        @Override
        public void fillSong(Song song) throws RemoteException {

        }

        @Override
        public void setPlayMode(String mode) throws RemoteException {
            // Any string is accepted, and an unknown mode makes next and previous do nothing.
            playMode = mode;
        }

        @Override
        public void setBassBoostStrength(int strength) throws RemoteException {
            // The int is narrowed to short. BassBoost accepts strengths from 0 to 1000.
            MusicPlayerService.this.setBassBoostStrength((short) strength);
        }

        @Override
        public void setEqualizerBandLevel(int band, int level) throws RemoteException {
            MusicPlayerService.this.setEqualizerBandLevel((short) band, (short) level);
        }

        @Override
        public void setEqualizerEnabled(boolean enabled) throws RemoteException {
            MusicPlayerService.this.setEqualizerEnabled(enabled);
        }

        @Override
        public void clearPlayList() throws RemoteException {
            MusicPlayerService.this.clearPlayList();
        }

        @Override
        public void moveSong(int from, int to) throws RemoteException {

        }

        @Override
        public List<Song> getPlayList() throws RemoteException {
            // Null when no list was ever set. Otherwise a copy is returned, so the caller's edits
            // do not reach the service's list.
            if (playList == null) {
                return playList;
            }
            return new ArrayList<>(playList);
        }

        @Override
        public void registerCallback(MusicPlayerCallback playCallback) throws RemoteException {
            // Null callbacks are ignored. The list exists here because only onBind hands out this
            // stub.
            if (playCallback != null) {
                callbackList.register(playCallback);
            }
        }

        @Override
        public void unregisterCallback(MusicPlayerCallback playCallback) throws RemoteException {
            if (playCallback != null) {
                callbackList.unregister(playCallback);
            }
        }
    };
}
