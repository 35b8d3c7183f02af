package app.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quatetix.music.free.music.download.MusicPlayerActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;

import app.dialog.PlayListDialog;

import java.time.Duration;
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
        idleFor(Duration.ofMillis(100));
        assertEquals(2, dialog.recyclerView.getChildCount());
        View first = dialog.recyclerView.getChildAt(0), second = dialog.recyclerView.getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.serial).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.serial).getVisibility());

        second.findViewById(R.id.layoutDelete).performClick();
        assertEquals(Collections.singletonList(a), client.getPlayList());
    }
}
