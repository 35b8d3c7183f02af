package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.common.bean.Song;

import app.player.notification.PlaybackNotificationManager;
import app.player.ui.PlayerBarHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared setup of the music tests: the app's PlayerClient bound to the real MusicPlayerService,
 * and songs whose urls the shadow MediaPlayer knows (three minutes long).
 */
public abstract class MusicTestSupport {
    public PlayerClient client;

    @Before
    public void bindPlayer() {
        // The singletons outlive each test's application: start them afresh.
        PlayerClient.PlayerClientHolder.instance = new PlayerClient();
        PlayerBarHolder.Holder.instance = new PlayerBarHolder();
        PlaybackNotificationManager.NotificationManagerHolder.instance = new PlaybackNotificationManager();
        PlaybackListeners.getInstance().listeners.clear();
        client = App.getInstance().initPlayerManager();
        idle();
    }

    public static Song song(String id) {
        Song s = new Song();
        s.setId(id);
        s.setTitle("Title " + id);
        s.setSinger("Artist " + id);
        s.setUrl("http://music.example/" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getUrl()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return s;
    }

    /** Plays the given songs from index 0 through the client. */
    public void playQueue(Song... songs) {
        client.setPlaylist(new ArrayList<>(Arrays.asList(songs)));
        client.playItem(0);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
