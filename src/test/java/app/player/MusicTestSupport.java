/*
 * Base class of the player tests. Before each test it resets the player singletons and binds
 * PlayerClient to the service; after each test it clears the proxy and stops the music server, if
 * one was started. Subclasses call startServer when the code under test goes to the network. They
 * drive playback with playQueue and move time with idle, idleFor and waitFor, which all run the
 * main looper.
 */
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
import java.util.concurrent.Callable;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared setup of the music tests: the app's PlayerClient bound to the real MusicPlayerService,
 * and the shadow MediaPlayer knowing every source as three minutes of audio.
 */
@Config(shadows = EqualizerShadow.class)
public abstract class MusicTestSupport {
    /**
     * Shared with subclasses for driving and reading playback; server stays null unless
     * startServer ran, and stopServer checks that.
     */
    public PlayerClient client;
    public MusicServer server;

    @Before
    public void bindPlayer() {
        // Every data source reports a 180000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The singletons outlive each test's application: the client binds this application's
        // service again, the bar and notification start afresh.
        PlayerBarHolder.Holder.instance = new PlayerBarHolder();
        PlaybackNotificationManager.NotificationManagerHolder.instance = new PlaybackNotificationManager();
        PlaybackListeners.getInstance().listeners.clear();
        client = PlayerClient.getInstance();
        client.bound = false;
        client.connect(App.getInstance());
        idle();
    }

    @After
    public void stopServer() {
        if (server == null) return;
        // The proxy properties are cleared before stopping, so later tests don't route through a
        // closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Starts the music server replacement and points the app's hosts at it. */
    public void startServer() {
        // The actual port is read back with getPort below, whatever port the server took.
        server = MusicServer.start(0, "2");
        // HTTP clients that honour the standard proxy properties send every request to the local
        // server, whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * Every field derives from the id, e.g. id "1" gives "Title 1" and "Artist 1", which the UI
     * tests compare against.
     */
    public static Song song(String id) {
        Song s = new Song();
        s.setId(id);
        s.setTitle("Title " + id);
        s.setSinger("Artist " + id);
        s.setUrl("http://music.example/" + id + ".mp3");
        return s;
    }

    /** Plays the given songs from index 0 through the client. */
    public void playQueue(Song... songs) {
        // Copied into an ArrayList because Arrays.asList is fixed-size.
        client.setPlaylist(new ArrayList<>(Arrays.asList(songs)));
        client.playItem(0);
        idle();
    }

    /** Runs the main looper until done holds (work on RxJava's io threads), for at most 5 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 250 rounds of 20 ms give the 5 s cap. On timeout it returns silently, leaving the
        // caller's asserts to report the failure.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving the clock; idleFor below
        // also advances time by d.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
