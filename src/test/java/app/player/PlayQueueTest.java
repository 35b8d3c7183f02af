/*
 * Checks that a PlaybackListener sees the state change, both song changes and progress as a
 * two-song queue moves to its second song. The move is driven by command 4.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.music.free.music.download.common.bean.Song;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest extends MusicTestSupport {

    @Test
    public void playsTwoSongQueueAndGoesNext() {
        // One-element arrays let the anonymous listener write results: seen[0] counts song
        // changes, seen[1] holds the last position, and state[0] the last play state.
        final int[] seen = {0, 0};
        final String[] state = {null};
        PlaybackListeners.getInstance().addListener(new PlaybackListeners.PlaybackListener() {
            @Override
            public void onPlayStateChanged(String pathId) {
                state[0] = pathId;
            }

            @Override
            public void onSongChanged(Song song) {
                seen[0]++;
            }

            @Override
            public void onProgress(int pos, int max) {
                seen[1] = pos;
            }
        });
        Song a = song("1"), b = song("2");
        playQueue(a, b);
        assertEquals("PLAYING", client.getPlayState());
        assertEquals(a, client.getCurrentSong());

        // Command 4 moves to the next song. Three seconds of looper time let b start and report
        // progress.
        client.sendCommand(4);
        idleFor(Duration.ofSeconds(3));
        assertEquals(b, client.getCurrentSong());
        assertEquals("PLAYING", state[0]);
        // Two song changes: a from playQueue, then b.
        assertEquals(2, seen[0]);
        // At least 1000 ms of position shows progress ticks arrived during the three seconds.
        assertTrue(seen[1] >= 1000);
    }
}
