/*
 * Robolectric tests of the FM tab's PlayerFragment inside MainActivity, run against the local
 * music server: the catalog fills, its play button starts the first song, seeking, single mode,
 * and rebuilding the view. Every test enters through playFm, which builds the activity, waits for
 * songs and starts playback. The After hook resets AppState's cancelled flag; that singleton
 * outlives each test's application, so the next test starts uncancelled.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quatetix.music.free.music.download.MainActivity;
import com.quatetix.music.free.music.download.R;

import app.finder.PlayerFragment;
import app.util2.AppState;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmTabTest extends MusicTestSupport {

    @After
    public void releaseTheFmTab() {
        AppState.getInstance().setCancelled(false);
    }

    /** The FM tab filled from the server, its first song playing from its own play button. */
    PlayerFragment playFm() throws Exception {
        // The server must be running before the activity is built, so that the tab's song load
        // reaches it.
        startServer();
        PlayerFragment fm = Robolectric.buildActivity(MainActivity.class).setup().get().fmFragment;
        // Songs arrive off the main thread; waitFor keeps pumping the main looper for up to 5 s
        // until the list is non-empty.
        waitFor(() -> fm.songs.size() > 0);
        fm.playStatusButton.performClick();
        idle();
        return fm;
    }

    @Test
    public void fmTabFillsFromTheServerAndPlays() throws Exception {
        PlayerFragment fm = playFm();
        assertTrue(fm.catalogAdapter.getItemCount() > 0);
        assertEquals(fm.songs.get(0).getTitle(), fm.titleView.getText().toString());
        assertEquals("PLAYING", client.getPlayState());
        assertEquals(fm.songs.get(0), client.getCurrentSong());
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        PlayerFragment fm = playFm();
        idleFor(Duration.ofSeconds(1));
        // Simulates a user drag (fromUser true) to 90000 ms, half of the 180000 ms every source
        // reports under MusicTestSupport. The check is >= because progress keeps advancing after
        // the seek.
        shadowOf(fm.progressBar).getOnSeekBarChangeListener().onProgressChanged(fm.progressBar, 90000, true);
        idleFor(Duration.ofSeconds(1));
        assertTrue(fm.progressBar.getProgress() >= 90000);
    }

    @Test
    public void singleModeReplaysTheSongOnNext() throws Exception {
        PlayerFragment fm = playFm();
        fm.playModeButton.performClick(); // cycle → single
        assertEquals(R.mipmap.mode_simple_cycle, shadowOf(fm.playModeButton.getDrawable()).getCreatedFromResId());
        // In single mode, next replays the current song, so the first song must still be current.
        fm.getView().findViewById(R.id.playNext).performClick();
        idle();
        assertEquals(fm.songs.get(0), client.getCurrentSong());
    }

    @Test
    public void recreatedViewGetsItsCatalogAndCovers() throws Exception {
        PlayerFragment fm = playFm();
        // Detaching and reattaching destroys and recreates the fragment's view while the fragment
        // and its songs live on. The cover pager's adapter may only be set once the looper runs,
        // hence the waitFor.
        fm.getFragmentManager().beginTransaction().detach(fm).commitNow();
        fm.getFragmentManager().beginTransaction().attach(fm).commitNow();
        waitFor(() -> fm.coverPager.getAdapter() != null);
        assertTrue(fm.catalogList.getAdapter().getItemCount() > 0);
        assertEquals(fm.songs.size(), fm.coverPager.getAdapter().getCount());
    }
}
