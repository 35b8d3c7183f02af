/*
 * Tests the playback notification that is posted with id 101 once NannyService runs. Its button
 * broadcasts toggle play and skip, and its content intent opens MainActivity. After the cancel
 * broadcast removes it, a play tap on the player bar posts it again. Each test creates
 * NannyService before playing anything.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quatetix.music.free.music.download.MainActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.service.NannyService;

import app.player.ui.PlayerBarHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends MusicTestSupport {

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NannyService.class).create();
        Song a = song("1"), b = song("2");
        playQueue(a, b);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the id under which the notification is looked up in both tests.
        Notification notification = shadowOf(manager).getNotification(101);
        // The custom RemoteViews are inflated against the application so the title TextView can be
        // read.
        TextView title = notification.contentView.apply(app, null).findViewById(R.id.notify_title);
        assertEquals("Title 1", title.getText().toString());

        // The notification buttons send these broadcast actions; play.status toggles playback,
        // here from PLAYING to PAUSE.
        app.sendBroadcast(new Intent("com.quatetix.update.play.status"));
        idle();
        assertEquals("PAUSE", client.getPlayState());
        // Next moves from a to b in the two-song queue.
        app.sendBroadcast(new Intent("com.quatetix.update.play.next"));
        idle();
        assertEquals(b, client.getCurrentSong());

        // The content intent is a PendingIntent; sending it must start MainActivity.
        notification.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumedAfterCloseTheNotificationShowsTheSong() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NannyService.class).create();
        playQueue(song("1"));
        // Cancel removes the notification, yet the client keeps its song, as the later resume
        // shows.
        app.sendBroadcast(new Intent("com.quatetix.update.play.cancel"));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(101));

        // Resuming from the player bar must post the notification again, showing the same song.
        PlayerBarHolder.getInstance().bar.playButton.performClick();
        idle();
        Notification notification = shadowOf(manager).getNotification(101);
        TextView title = notification.contentView.apply(app, null).findViewById(R.id.notify_title);
        assertEquals("Title 1", title.getText().toString());
    }
}
