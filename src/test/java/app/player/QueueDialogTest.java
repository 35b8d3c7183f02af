/*
 * Tests PlayListDialog opened from MusicPlayerActivity's playList button. The current song's row
 * shows its serial marker, and the delete control removes a row from the client's queue. Tapping a
 * row plays that song, and deleting a row above it keeps it current. openQueue opens the dialog
 * and runs 100 ms of looper time so its RecyclerView has laid out rows before they are read.
 */
package app.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quatetix.music.free.music.download.MusicPlayerActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;

import app.dialog.PlayListDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QueueDialogTest extends MusicTestSupport {

    @Test
    public void marksTheCurrentSongAndDeletesARow() {
        Song a = song("1"), b = song("2");
        playQueue(a, b);
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        activity.findViewById(R.id.playList).performClick();
        PlayListDialog dialog = (PlayListDialog) ShadowDialog.getLatestDialog();
        // RecyclerView children exist only after layout, which needs the looper to run.
        idleFor(Duration.ofMillis(100));
        assertEquals(2, dialog.recyclerView.getChildCount());
        View first = dialog.recyclerView.getChildAt(0), second = dialog.recyclerView.getChildAt(1);
        // Only the current song's row, a, shows its serial view.
        assertEquals(View.VISIBLE, first.findViewById(R.id.serial).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.serial).getVisibility());

        // Deleting b, which is not current, leaves the queue as just [a].
        second.findViewById(R.id.layoutDelete).performClick();
        assertEquals(Collections.singletonList(a), client.getPlayList());
    }

    @Test
    public void removingARowAboveKeepsTheCurrentSong() {
        Song a = song("1"), b = song("2"), c = song("3");
        playQueue(a, b, c);
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // Tapping the third row makes c current.
        openQueue(activity).recyclerView.getChildAt(2).performClick();
        idle();
        assertEquals(c, client.getCurrentSong());

        // With the dialog reopened, deleting b at index 1 shifts c from index 2 to index 1. The
        // current song must follow c rather than stay tied to its old position.
        openQueue(activity).recyclerView.getChildAt(1).findViewById(R.id.layoutDelete).performClick();
        assertEquals(Arrays.asList(a, c), client.getPlayList());
        assertEquals(c, client.getCurrentSong());
    }

    PlayListDialog openQueue(MusicPlayerActivity activity) {
        activity.findViewById(R.id.playList).performClick();
        idleFor(Duration.ofMillis(100));
        return (PlayListDialog) ShadowDialog.getLatestDialog();
    }
}
