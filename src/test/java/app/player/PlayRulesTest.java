package app.player;

import static org.junit.Assert.assertEquals;

import com.quatetix.music.free.music.download.common.bean.Song;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest extends MusicTestSupport {

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        Song a = song("1"), b = song("2");
        playQueue(a, b);
        client.skipTo(3);
        idle();
        assertEquals(a, client.getCurrentSong()); // cycle: no wrap backwards
        client.skipTo(4);
        client.skipTo(4);
        idle();
        assertEquals(a, client.getCurrentSong()); // cycle: wraps after the last song

        client.setSource("music_single_play");
        client.skipTo(4);
        idle();
        assertEquals(a, client.getCurrentSong());

        client.setSource("music_random_play");
        HashSet<Song> picked = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            client.skipTo(4);
            picked.add(client.getCurrentSong());
        }
        assertEquals(2, picked.size());
    }

    @Test
    public void pausesOnlyFromPlaying() {
        Song a = song("1");
        playQueue(a);
        client.skipTo(2);
        assertEquals("PAUSE", client.getCurrentId());
        client.skipTo(1);
        assertEquals("PLAYING", client.getCurrentId());

        client.skipTo(2);
        client.skipTo(2);
        assertEquals("STOPPED", client.getCurrentId());
        client.skipTo(1);
        idle();
        assertEquals("PLAYING", client.getCurrentId());
        assertEquals(a, client.getCurrentSong());
    }
}
