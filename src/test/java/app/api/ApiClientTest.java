package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.util2.JsonUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import musicserver.MusicServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    MusicServer server;
    final CountDownLatch done = new CountDownLatch(1);
    String body;
    boolean failed;

    final ApiClient.ResultCallback callback = new ApiClient.ResultCallback() {
        @Override
        public void onSuccess(String result) {
            body = result;
            done.countDown();
        }

        @Override
        public void onError() {
            failed = true;
            done.countDown();
        }
    };

    @Before
    public void startServer() {
        server = MusicServer.start(0, "2");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void fetchSongSheetGivesTheAskedPageOfTheSheet() throws Exception {
        // sheet sh1 holds six songs: the second page of four holds its last two
        ApiClient.fetchSongSheet(RuntimeEnvironment.getApplication(), "sh1", 2, 4, callback);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        ArrayList<Song> songs = JsonUtil.parseSongs(new JSONArray(body));
        assertEquals(2, songs.size());
        assertEquals("s05", songs.get(0).getId());
        assertEquals("Northern Light", songs.get(0).getTitle());
        assertEquals("Nora Vale", songs.get(0).getArtist());
        assertEquals("s14", songs.get(1).getId());
        assertTrue(songs.get(1).getUrl().endsWith("/audio/s14.wav"));
    }

    @Test
    public void requestToStoppedServerReachesOnError() throws Exception {
        server.stop();
        ApiClient.fetchSongSheet(RuntimeEnvironment.getApplication(), "sh1", 1, 4, callback);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(failed);
    }
}
