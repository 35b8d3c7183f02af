/*
 * Tests start-up: the splash through StartApp.launch to MainActivity, the server's switches for
 * media type and forced update, tab switching, the heartbeat alarm, ads turning off,
 * NannyService's alarm seeding and the boot broadcast. setUp grants permissions and resets the
 * session, state, listener and player singletons. Each test that needs a server starts one through
 * startServer. tearDown stops the server and clears the musicserver.data override.
 */
package com.quatetix.music.free.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.alarm.bean.Alarm;
import com.quatetix.music.free.music.download.service.NannyService;

import app.ads.AdManager;
import app.alarm.AlarmScheduler;
import app.api.AppSession;
import app.dialog.ForceUpdateDialog;
import app.event.UpdateHub;
import app.player.PlayerClient;
import app.util2.AppState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Start-up: the splash to the main screen, its switches, the tabs and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;
    MusicServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppSession.instance = null;
        AppState.AppStateHolder.instance = new AppState();
        UpdateHub.getInstance().listeners.clear();
        PlayerClient.getInstance().bound = false;
        App.getInstance().initPlayerManager();
    }

    @After
    public void tearDown() {
        // Some tests never start a server, and one sets the field back to null after stopping it.
        if (server != null) server.stop();
        System.clearProperty("musicserver.data");
    }

    void startServer(String mediaType) {
        server = MusicServer.start(0, mediaType);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void splashEndsOnMainWithItsPages() throws Exception {
        startServer("2");
        MainActivity main = (MainActivity) StartApp.launch(launcher());
        // With media type "2" the main screen has five pages and opens on page 2, with the find
        // title selected.
        assertEquals(5, main.viewPager.getAdapter().getCount());
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.titleFind.isSelected());
        assertTrue(main.findFragment.isAdded());
    }

    @Test
    public void splashGoesOnWithoutServer() throws Exception {
        startServer("2");
        // Stopping the server before launch means the splash must still reach MainActivity when
        // the fetch fails.
        server.stop(); // the proxy port now refuses: the switches fetch fails
        server = null;
        assertTrue(StartApp.launch(launcher()) instanceof MainActivity);
    }

    @Test
    public void forcedUpdateKeepsSplashWithDialog() throws Exception {
        // Copies the stub catalog with forced_up set to 1 and a forced package; replace matches
        // the exact spacing in the file, so if that text differs the copy stays unchanged.
        String data = new String(Files.readAllBytes(Paths.get("stubs/musicserver/catalog.json")), "UTF-8")
                .replace("\"forced_up\": 0", "\"forced_up\": 1").replace("\"forced_package\": \"\"", "\"forced_package\": \"com.example.newer\"");
        File file = File.createTempFile("catalog", ".json");
        Files.write(file.toPath(), data.getBytes("UTF-8"));
        // Must be set before startServer, so the server serves the changed catalog.
        System.setProperty("musicserver.data", file.getPath());
        startServer("2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // 100 rounds of 100 ms give the splash 10 s of looper time to fetch the switches and show
        // the dialog.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.example.newer", ((ForceUpdateDialog) ShadowDialog.getLatestDialog()).packageName);
        assertFalse(splash.isFinishing());
        // No activity was started, so the splash stays behind the update dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tabSwitchesPagerAndHighlight() {
        startServer("1");
        // The media type is set on the session directly, since no splash fetch runs; type "1"
        // gives four pages and hides layoutRunning.
        AppSession.getInstance().setMediaType("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, main.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.layoutRunning).getVisibility());
        // The library tab moves the pager to page 2 and moves the highlight from find to mine.
        main.findViewById(R.id.layoutLibrary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.titleMine.isSelected());
        assertFalse(main.titleFind.isSelected());
    }

    @Test
    public void heartbeatTickReachesMainAndRearms() {
        startServer("2");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm first = heartbeat(alarms);
        // Advances the looper clock 31 s before the first alarm fires; after it fires, the
        // re-armed heartbeat is set for a later time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm next = heartbeat(alarms);
        assertTrue(next.getTriggerAtMs() > first.getTriggerAtMs());
    }

    /**
     * Returns the first scheduled alarm whose saved intent targets AlarmReceiver by class name,
     * and fails if there is none.
     */
    ShadowAlarmManager.ScheduledAlarm heartbeat(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals("com.android.alarm.receiver.AlarmReceiver")) return a;
        }
        throw new AssertionError("no heartbeat alarm");
    }

    @Test
    public void lastScreenStoppedTurnsAdsOff() {
        // Set to true first, so the assert shows that stopping the last screen cleared it.
        AdManager.adsEnabled = true;
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertFalse(AdManager.adsEnabled);
    }

    @Test
    public void nannyServiceSeedsAndArmsWeekdayAlarm() {
        NannyService service = Robolectric.buildService(NannyService.class).create().get();
        // The service runs in the foreground on channel_02 and seeds exactly one alarm at hour 8;
        // its seven weekly flags have the first and last set to 0.
        assertEquals("channel_02", shadowOf(service).getLastForegroundNotification().getChannelId());
        ArrayList<Alarm> seeded = AlarmScheduler.getAlarms(app);
        assertEquals(1, seeded.size());
        assertEquals(8, seeded.get(0).getHour());
        assertEquals("0,1,1,1,1,1,0", seeded.get(0).getWeekly());
        // The seeded alarm's pending intent is kept under its id, and AlarmManager holds at least
        // one alarm.
        assertTrue(AlarmScheduler.pendingIntents.containsKey(seeded.get(0).getAlarmId()));
        assertFalse(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootRearmsHeartbeatAndStartsNanny() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // After the boot broadcast a heartbeat alarm is scheduled; heartbeat() fails the test
        // otherwise.
        heartbeat(shadowOf(app.getSystemService(AlarmManager.class)));
        Intent started;
        // Takes started services off the queue until NannyService turns up or the queue is empty,
        // so other services started at boot do not matter.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(NannyService.class.getName()));
        assertTrue(started != null);
    }
}
