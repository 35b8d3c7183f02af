/*
 * Checks the lock-screen path: with the lock-screen preference on and a song playing, a screen-on
 * broadcast handled through NannyService starts MusicLockScreenActivity. That activity shows the
 * song's title and artist, and its play button pauses playback.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quatetix.music.free.music.download.MusicLockScreenActivity;
import com.quatetix.music.free.music.download.service.NannyService;

import app.util2.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends MusicTestSupport {

    @Test
    public void screenOnShowsTheSongOnTheLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        playQueue(song("1"));
        // The preference is written before the service is created and before the broadcast, so
        // whatever reads it sees true.
        Prefs.putValue(app, "_tag_music_lock_screen_", true);
        Robolectric.buildService(NannyService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicLockScreenActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the exact intent that was started, so it gets whatever extras
        // the service put in.
        MusicLockScreenActivity lock = Robolectric.buildActivity(MusicLockScreenActivity.class, started).setup().get();
        assertEquals("Title 1", lock.titleText.getText().toString());
        assertEquals("Artist 1", lock.singerText.getText().toString());
        // Selected means the button shows the playing state, so the click below toggles playback
        // to PAUSE.
        assertTrue(lock.playStatusImage.isSelected());
        lock.playStatusImage.performClick();
        idle();
        assertEquals("PAUSE", client.getPlayState());
    }
}
