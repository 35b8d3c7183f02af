package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.music.free.music.download.MainActivity;

import app.finder.PlayerFragment;
import app.util2.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmTabTest extends MusicTestSupport {

    @Test
    public void fmTabFillsFromTheServerAndPlays() throws Exception {
        startServer();
        try {
            PlayerFragment fm = Robolectric.buildActivity(MainActivity.class).setup().get().fmFragment;
            waitFor(() -> fm.songs.size() > 0);
            assertTrue(fm.catalogAdapter.getItemCount() > 0);
            assertEquals(fm.songs.get(0).getTitle(), fm.titleView.getText().toString());

            fm.playStatusButton.performClick();
            idle();
            assertEquals("PLAYING", client.getCurrentId());
            assertEquals(fm.songs.get(0), client.getCurrentSong());
        } finally {
            AppState.getInstance().setCancelled(false);
        }
    }
}
