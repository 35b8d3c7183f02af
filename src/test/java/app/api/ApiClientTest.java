/*
 * Runs ApiClient, MusicRepository and CommonParams under Robolectric against local HTTP servers,
 * reached through the JVM's http.proxyHost and http.proxyPort, so plain HTTP requests go to
 * loopback. A MusicServer starts before each test and stops after it. A test can repoint the proxy
 * port at a server that answers everything with one body, or at a socket that never accepts. The
 * shared callback records the body or a failure and counts down done, and each test waits on a
 * latch with a timeout, so a missing callback fails the test instead of hanging it.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.util2.JsonUtil;
import app.util2.model.FindMenuItem;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.UUID;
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
    /**
     * Counted down once by either callback method; returning from await also makes body and
     * failed, written before countDown, visible to the test thread.
     */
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
        // Port 0 lets the system choose a free port, read back with getPort for the proxy setting.
        server = MusicServer.start(0, "2");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Points the app at a server that answers every request with 200 and body. */
    void answerEverythingWith(String body) throws Exception {
        // Bound to loopback on an ephemeral port, so it never clashes with the MusicServer or with
        // other runs.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        other.createContext("/", ex -> {
            // The content length is the UTF-8 byte count rather than the string length, so the
            // declared length matches the bytes written.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        answering = other;
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
    }

    HttpServer answering;

    @After
    public void stopServer() {
        if (answering != null) {
            answering.stop(0);
        }
        server.stop();
        // Clearing both properties keeps the proxy from leaking into other test classes run in the
        // same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void fetchSongSheetGivesTheAskedPageOfTheSheet() throws Exception {
        // sheet sh1 holds six songs: the second page of four holds its last two
        ApiClient.fetchSongSheet(RuntimeEnvironment.getApplication(), "sh1", 2, 4, callback);
        // Twenty seconds bounds the wait; a false await fails the test before body is parsed.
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
        // Stopping before the request leaves nothing listening on the proxy port, so the
        // connection fails and ApiClient must report onError.
        server.stop();
        ApiClient.fetchSongSheet(RuntimeEnvironment.getApplication(), "sh1", 1, 4, callback);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(failed);
    }

    @Test
    public void bodiesThatDoNotDecodeReachOnError() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        answerEverythingWith("error");
        // Four, one per call below; onSuccess does not count, so the latch reaches zero only if
        // every call fails.
        CountDownLatch errors = new CountDownLatch(4);
        ApiClient.ResultCallback counting = new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError() {
                errors.countDown();
            }
        };
        ApiClient.fetchAppContent(ctx, counting);
        // With the proxy set, this request goes to the local server, which returns the same body
        // for any path.
        ApiClient.fetchUrl("http://service.example/Publicapi/hotTag", counting);
        ApiClient.fetchSongSheet(ctx, "sh1", 1, 4, counting);
        ApiClient.fetchUrlEncoded("http://mus1.search-service.example/Publicapi/associative_search?search=a", counting);
        assertTrue(errors.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void appContentWithMissingPartsReachesOnError() throws Exception {
        // Nulling the singleton makes getInstance build a fresh session, so the media type set
        // here neither comes from nor carries into other tests.
        AppSession.instance = null;
        AppSession.getInstance().setMediaType("2");
        // media type 2 wants three parts: a reply holding only one is a failed load
        answerEverythingWith(Base64.getEncoder().encodeToString("[{\"data\":[]}]".getBytes(StandardCharsets.UTF_8)));
        // onLoaded counts down too, so a load that wrongly succeeds ends the wait early and then
        // fails the failed assertion.
        MusicRepository.loadAllData(RuntimeEnvironment.getApplication(), new MusicRepository.DataCallback() {
            @Override
            public void onLoaded(String cacheJson, String netJson, ArrayList<FindMenuItem> items) {
                done.countDown();
            }

            @Override
            public void onStatus(String code) {
            }

            @Override
            public void onError() {
                failed = true;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(failed);
    }

    @Test
    public void unansweredConnectGivesUpWithinSeconds() throws Exception {
        // a listener whose queue is full drops further connection attempts unanswered
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ArrayList<Socket> queued = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Socket s = new Socket();
                queued.add(s);
                try {
                    s.connect(silent.getLocalSocketAddress(), 300);
                } catch (java.io.IOException e) {
                    // the queue is full
                }
            }
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            ApiClient.fetchSongSheet(RuntimeEnvironment.getApplication(), "sh1", 1, 4, callback);
            // The request must fail within ten seconds, so ApiClient's connection timeout has to
            // be shorter than that.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(failed);
            for (Socket s : queued) {
                s.close();
            }
        }
    }

    @Test
    public void deviceIdKeepsItsSourceMarkerAndIsStored() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric's Settings.Secure accepts the write, giving getDeviceUuid a known Android ID
        // to start from.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be865");
        // Clears the cached UUID so getDeviceUuid has to produce it instead of returning an
        // earlier test's value.
        DeviceId.deviceUuid = null;
        UUID id = CommonParams.getDeviceUuid(ctx);
        // "1": the id comes from the Android ID
        assertTrue(id.toString().startsWith("1"));
        DeviceId.deviceUuid = null;
        // With the cache cleared again, getting the same UUID shows the value outlives the
        // in-memory copy.
        assertEquals(id, CommonParams.getDeviceUuid(ctx));
    }
}
