/*
 * Tests the PlayerBar held by PlayerBarHolder inside MainActivity. With a song playing, the bar
 * sits in the activity's bar container and shows title, artist and the 180000 ms duration. Its
 * play button pauses, its playlist button opens the queue dialog, and a tap on the bar starts
 * MusicPlayerActivity. With no play state, the bar still takes the themed playlist icon when the
 * activity resumes.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quatetix.music.free.music.download.MainActivity;
import com.quatetix.music.free.music.download.MusicPlayerActivity;
import com.quatetix.music.free.music.download.player.music.player_bar.PlayerBar;

import app.dialog.PlayListDialog;
import app.ids.DrawableIds;
import app.player.ui.PlayerBarHolder;
import app.util2.Prefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest extends MusicTestSupport {

    @Test
    public void barShowsTheSongPausesAndOpensNowPlaying() {
        // MainActivity is built with the server running, as in the FM tab tests.
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        playQueue(song("1"));
        // Two seconds of looper time let the bar take up the song and its duration.
        idleFor(Duration.ofSeconds(2));
        PlayerBar bar = PlayerBarHolder.getInstance().bar;
        assertSame(main.playerBarContainer, bar.getParent());
        assertEquals("Title 1", bar.titleView.getText().toString());
        assertEquals("Artist 1", bar.artistView.getText().toString());
        assertEquals(180000, bar.progressBar.getMax());

        bar.playButton.performClick();
        idle();
        assertEquals("PAUSE", client.getPlayState());
        bar.playlistButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayListDialog);
        bar.performClick();
        assertEquals(MusicPlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void barWithoutAStateTakesTheThemeOnReattach() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PlayerBar bar = PlayerBarHolder.getInstance().bar;
        // A null state is the case under test: the theme must still reach the bar on reattach.
        bar.setPlayState(null);
        // The theme index is written before pause and resume, so resuming reads the new value;
        // with index 7 the dark playlist icon is expected.
        Prefs.putValue(controller.get(), "_tag_theme_index_", 7);
        controller.pause().resume();
        assertEquals(DrawableIds.PLAYLIST_ICON_DARK, shadowOf(bar.playlistButton.getDrawable()).getCreatedFromResId());
    }
}
