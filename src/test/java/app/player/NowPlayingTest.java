/*
 * Opens MusicPlayerActivity on a playing song and checks the heart control. It must add the song
 * to the default favourites set in MusicDatabase and set the activity's collected flag.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quatetix.music.free.music.download.MusicPlayerActivity;
import com.quatetix.music.free.music.download.R;

import app.music.database.MusicDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest extends MusicTestSupport {

    @Test
    public void heartStoresTheFavourite() throws Exception {
        playQueue(song("1"));
        // the default set, as the library tab writes it when the main screen opens
        MusicDatabase.getInstance(RuntimeEnvironment.getApplication()).insertSongMenu("__default_music_set__", "-2", "2", "1");
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        assertEquals("Title 1", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
        // The selected play button shows that playback is running.
        assertTrue(activity.playStatusButton.isSelected());

        activity.findViewById(R.id.layoutCollect).performClick();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // The database write and the flag may land after the click returns. waitFor polls both for
        // up to 5 s, and the two asserts then show which one failed.
        waitFor(() -> db.isSongInMenu("1", "__default_music_set__") && activity.collected);
        assertTrue(db.isSongInMenu("1", "__default_music_set__"));
        assertTrue(activity.collected);
    }
}
