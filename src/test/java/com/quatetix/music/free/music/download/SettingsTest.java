/*
 * Exercises the Settings screens under Robolectric against a local MusicServer, which setUp starts
 * on a free port and sets as the HTTP proxy so the app's requests reach it. setUp also resets the
 * session, app state, update listeners and player binding, so no test sees another's state;
 * tearDown stops the server. The PresetEqualizer shadow, registered through @Config, gives the
 * equalizer two presets. Each test drives views by clicks, touch events or field writes, idles the
 * main looper, then checks Prefs, AudioEffects, toasts or the started activity.
 */
package com.quatetix.music.free.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quatetix.music.free.music.download.common.knob.KnobView;
import com.quatetix.music.free.music.download.common.view.MySeekbar;
import com.quatetix.music.free.music.download.tool.heart.MyHeartView;

import app.api.AppSession;
import app.api.CommonParams;
import app.event.UpdateHub;
import app.player.EqualizerShadow;
import app.player.PlayerClient;
import app.util2.AppState;
import app.util2.AudioEffects;
import app.util2.Prefs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab and its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.PresetEqualizer.class)
public class SettingsTest {
    Application app;
    MusicServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, which getPort then reports; "1" is the
        // media_type its switches carry.
        server = MusicServer.start(0, "1");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Drops any session singleton left behind by an earlier test.
        AppSession.instance = null;
        AppState.AppStateHolder.instance = new AppState();
        UpdateHub.getInstance().listeners.clear();
        // Marks the player as unbound before initPlayerManager, so it starts from an unbound
        // client.
        PlayerClient.getInstance().bound = false;
        App.getInstance().initPlayerManager();
        // Runs the main-looper work queued by the set-up calls, before the test begins.
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Host part: Robolectric's Equalizer knows no presets; this one has two. */
    @Implements(Equalizer.class)
    public static class PresetEqualizer extends EqualizerShadow {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // duplicate() lets this code set the byte order without changing the caller's buffer;
            // absolute getInt reads never move the position.
            ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
            // The first int is the parameter id; the preset count is answered as a 2-byte short,
            // 2, in native order.
            if (p.getInt(0) == Equalizer.PARAM_GET_NUM_OF_PRESETS)
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 2));
            // The int at offset 4 is the preset index, so index 1 is named "preset 1", terminated
            // with a NUL byte.
            if (p.getInt(0) == Equalizer.PARAM_GET_PRESET_NAME)
                return Optional.of(ByteBuffer.wrap(("preset " + p.getInt(4) + "\0").getBytes()));
            // All other parameters fall through to EqualizerShadow.
            return super.getDefaultParameter(parameter);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves colorPrimary through the activity's theme, with references followed, so a color
     * given directly lands in value.data; this shows which theme the activity was created with.
     */
    static int primaryColor(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void nightModeRecreatesInNightTheme() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        before.settingFragment.rootView.findViewById(R.id.onNightMode).performClick();
        idle();
        // The night-mode click stores theme index 0; the default of 2 would show that nothing was
        // stored.
        assertEquals(0, Prefs.getInt(app, "_tag_theme_index_", 2));
        // The controller now holds a different instance, so the click recreated the activity, and
        // the settings fragment is attached again.
        assertNotSame(before, controller.get());
        assertTrue(controller.get().settingFragment.isAdded());
        assertEquals(0xFF212121, primaryColor(controller.get()));
    }

    @Test
    public void bandLevelReachesEqualizerAndIsRestored() {
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        MySeekbar bar = controller.get().band1Seekbar;
        // drag the first band to three quarters of its height
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, bar.getHeight() / 4f, 0));
        // The bar is drawn and the looper idled before progress is read.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        int progress = bar.progress;
        short min = AudioEffects.equalizer.getBandLevelRange()[0];
        // The band level is the range minimum plus the bar's progress; for example, a range
        // starting at -1500 with progress 1000 gives level -500.
        assertEquals(min + progress, AudioEffects.equalizer.getBandLevel((short) 0));
        // Destroys the screen, so the new one must take the band's progress from storage.
        controller.pause().stop().destroy();

        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals(progress, again.band1Seekbar.progress);
    }

    @Test
    public void bassKnobStoresStrengthThePlayerReads() {
        EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Setting the knob to 5 stores bass strength "454" and applies the same strength to the
        // bass-boost effect; a new screen maps the stored value back to 5.
        eq.bassBoostKnob.setProgress(5);
        assertEquals("454", Prefs.getString(app, "_tag_bass_boost_", "0"));
        assertEquals(454, AudioEffects.bassBoost.getRoundedStrength());
        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals(5, again.bassBoostKnob.progress);
    }

    @Test
    public void knobTakesOnlyItsDialAndTurnsBack() {
        KnobView knob = new KnobView(app, null);
        // Lays the knob out at 300x300 px, so its centre is at (150,150); drawing it sets up the
        // dial before touches arrive.
        knob.layout(0, 0, 300, 300);
        knob.progress = 25;
        knob.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // A press at (20,150) is 130 px from the centre, outside the dial, so the knob refuses it.
        assertFalse(knob.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0)));
        // dragged 10 degrees back from the indicator at 206 degrees
        double back = Math.toRadians(196);
        // The move is 40 px from the centre, inside the dial, and lowers progress from 25 to 21.
        knob.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                (float) (150 + 40 * Math.cos(back)), (float) (150 + 40 * Math.sin(back)), 0));
        assertEquals(21, knob.progress);
    }

    @Test
    public void presetApplies() {
        EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // The second preset view applies preset 1, stores "1" under the scenes style key, and
        // becomes the selected view.
        eq.presetViews.get(1).performClick();
        idle();
        assertEquals(1, AudioEffects.equalizer.getCurrentPreset());
        assertEquals("1", Prefs.getString(app, "_tag_scenes_style_", "0"));
        assertTrue(eq.presetViews.get(1).isSelected());
    }

    @Test
    public void pickedThemeIsUsedByNextScreen() {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The pick is stored only after confirm; the next screen, created afterwards, shows theme
        // 5's primary color.
        theme.findViewById(R.id.layoutTheme_5).performClick();
        theme.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(5, Prefs.getInt(app, "_tag_theme_index_", 2));
        FeedBackActivity next = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(0xFF7B1FA2, primaryColor(next));
    }

    @Test
    public void reportReachesServer() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.songName)).setText("Morning Tide");
        ((EditText) activity.findViewById(R.id.singerName)).setText("Nora Vale");
        // Polls for up to about 5 s until the activity finishes, since the send must answer from
        // the local server before the success toast.
        activity.onSend(null);
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptySongNameIsRefused() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.singerName)).setText("Nora Vale");
        // With the song name left empty, the refusal toast appears and the screen stays open.
        activity.onSend(null);
        assertEquals(app.getString(R.string.song_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fiveStarsOpenStorePage() {
        ParseActivity parse = Robolectric.buildActivity(ParseActivity.class).setup().get();
        parse.findViewById(R.id.start5).performClick();
        parse.findViewById(R.id.positive).performClick();
        // Advances the looper clock 6 s, so delayed work after the five-star confirm runs; after
        // that, a store view intent for this package has been started and the dialog screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(parse.isFinishing());
    }

    @Test
    public void heartsStartAgainAfterStop() {
        MyHeartView hearts = new MyHeartView(app, null);
        // Start, stop, start: after the restart the list holds exactly heartCount hearts, neither
        // empty nor doubled.
        hearts.start();
        hearts.stop();
        hearts.start();
        assertEquals(hearts.heartCount, hearts.hearts.size());
    }

    @Test
    public void manageSpaceKeepsOnlyDatabases() throws Exception {
        // One file in the files folder and one database; clearing must delete the first and keep
        // the second.
        File file = new File(app.getFilesDir(), "cache.bin");
        assertTrue(file.createNewFile());
        File db = app.getDatabasePath("music.db");
        db.getParentFile().mkdirs();
        assertTrue(db.createNewFile());
        ManagerSpaceActivity activity = Robolectric.buildActivity(ManagerSpaceActivity.class).setup().get();
        activity.findViewById(R.id.clear).performClick();
        // the deletion runs off the UI thread, which is free to draw the deleting layout meanwhile
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(file.exists());
        assertTrue(db.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void referrerSourceReachesRequestParameters() {
        // Before any referrer, the query carries ad_user=0.
        assertTrue(CommonParams.buildQueryString(app).contains("ad_user=0"));
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_medium=ads");
        // Setting the package keeps the broadcast inside the app; a utm_source referrer turns
        // ad_user to 1 in later queries.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
        assertTrue(CommonParams.buildQueryString(app).contains("ad_user=1"));
    }
}
