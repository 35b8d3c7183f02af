/*
 * Sets a sleep timer from MusicPlayerActivity's timing dialog and checks that reopening the dialog
 * keeps the running timer. Playback goes on until the timer expires, then stops, and the timer
 * reads 0 minutes.
 */
package app.player;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.quatetix.music.free.music.download.MusicPlayerActivity;
import com.quatetix.music.free.music.download.R;

import app.util2.timer.SleepTimerManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends MusicTestSupport {

    @Test
    public void timerStopsPlaybackWhenItRunsOut() {
        playQueue(song("1"));
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        activity.findViewById(R.id.layoutTimingOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first minute option plus OK sets 10 minutes, as the assert below checks.
        dialog.findViewById(R.id.layoutMinuteFirst).performClick();
        dialog.findViewById(R.id.positive).performClick();
        SleepTimerManager timer = SleepTimerManager.getInstance(activity);
        assertEquals(10, timer.getTimerMinutes());

        // reopened on the running timer, OK keeps it
        activity.findViewById(R.id.layoutTimingOff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // At 9 minutes playback is still running; 2 more minutes pass the 10-minute mark, so the
        // player must have stopped.
        idleFor(Duration.ofMinutes(9));
        assertEquals("PLAYING", client.getPlayState());
        idleFor(Duration.ofMinutes(2));
        assertEquals("STOPPED", client.getPlayState());
        assertEquals(0, timer.getTimerMinutes());
    }
}
