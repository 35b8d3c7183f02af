/*
 * Tests MusicPlayerService's rules through PlayerClient commands: 1 plays, 2 pauses, 3 goes back
 * and 4 goes forward. In the default cycle mode, previous stops at the first song and next wraps
 * after the last; single mode repeats and random mode reaches every song. A pause from PAUSE gives
 * STOPPED, and play then restarts the same song. Song changes and destroy release the old audio
 * effects, the player and pending progress messages.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.player.music.MusicPlayerService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest extends MusicTestSupport {

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        Song a = song("1"), b = song("2");
        playQueue(a, b);
        client.sendCommand(3);
        idle();
        assertEquals(a, client.getCurrentSong()); // cycle: no wrap backwards
        client.sendCommand(4);
        // Two nexts from a: to b, then wrapping back to a.
        client.sendCommand(4);
        idle();
        assertEquals(a, client.getCurrentSong()); // cycle: wraps after the last song

        client.setPlayMode("music_single_play");
        client.sendCommand(4);
        idle();
        assertEquals(a, client.getCurrentSong());

        client.setPlayMode("music_random_play");
        HashSet<Song> picked = new HashSet<>();
        // Forty random draws make it all but certain that both songs turn up. No idle runs between
        // commands, so the current song changes as each command is sent.
        for (int i = 0; i < 40; i++) {
            client.sendCommand(4);
            picked.add(client.getCurrentSong());
        }
        assertEquals(2, picked.size());
    }

    @Test
    public void pausesOnlyFromPlaying() {
        Song a = song("1");
        playQueue(a);
        // Pause and play take effect with no looper run.
        client.sendCommand(2);
        assertEquals("PAUSE", client.getPlayState());
        client.sendCommand(1);
        assertEquals("PLAYING", client.getPlayState());

        client.sendCommand(2);
        // A second pause, sent while in PAUSE, stops playback.
        client.sendCommand(2);
        assertEquals("STOPPED", client.getPlayState());
        client.sendCommand(1);
        idle();
        assertEquals("PLAYING", client.getPlayState());
        assertEquals(a, client.getCurrentSong());
    }

    @Test
    public void songChangesAndDestroyReleaseTheOldEffectsAndThePlayer() {
        // The service is built directly, not through the client, so its effect and player fields
        // can be captured.
        ServiceController<MusicPlayerService> controller = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerService service = controller.get();
        service.replacePlayList(Arrays.asList(song("1"), song("2")));
        service.playNext();
        Equalizer equalizer = service.equalizer;
        BassBoost bassBoost = service.bassBoost;
        // The second playNext is a song change; the effects captured from the first song must have
        // been released.
        service.playNext();
        idle();
        // getEnabled on a released audio effect throws IllegalStateException, and that is how
        // release is detected here.
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertThrows(IllegalStateException.class, bassBoost::getEnabled);

        equalizer = service.equalizer;
        bassBoost = service.bassBoost;
        MediaPlayer player = service.mediaPlayer;
        controller.destroy();
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertThrows(IllegalStateException.class, bassBoost::getEnabled);
        // END is the MediaPlayer state after release, and no progress message may stay queued
        // after destroy.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(service.progressHandler.hasMessages(1024));
    }
}
