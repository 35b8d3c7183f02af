/*
 * Checks that songs played through the shared player reach both the Mine tab's recent-play title
 * and RecentlyPlayedActivity's list, newest first. The test hosts MineFragment in a bare
 * FragmentActivity, plays a two-song queue, sends player command 4 through the client and idles
 * three seconds before reading either view.
 */
package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.finder.MineFragment;
import app.player.MusicTestSupport;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedActivityTest extends MusicTestSupport {
    @Rule public LibraryTests library = new LibraryTests();

    @Test
    public void playedSongsListNewestFirst() throws Exception {
        reset();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment at once, so it is already listening when the queue
        // starts playing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        playQueue(song("1"), song("2"));
        Thread.sleep(5);
        client.sendCommand(4);
        idleFor(Duration.ofSeconds(3));
        // The Mine tab shows the later song, "2".
        assertEquals("2", mine.recentlyPlayTitle.getText().toString());

        RecentlyPlayedActivity recent = Robolectric.buildActivity(RecentlyPlayedActivity.class).setup().get();
        // Row 0 holds song 2 and row 1 holds song 1, so the list is ordered newest first.
        assertEquals("Title 2", ((TextView) row(recent.recyclerView, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Title 1", ((TextView) row(recent.recyclerView, 1).findViewById(R.id.title)).getText().toString());
    }
}
