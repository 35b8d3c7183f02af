/*
 * Runs the app's launch path from a command line, outside the test suite: main runs the Launch
 * class through JUnitCore, prints each failure trace and exits with 0 on success or 1 otherwise.
 * Launch grants storage and audio permissions, starts MusicServer as the HTTP proxy and passes the
 * launcher intent to launch(). launch() builds each activity the previous one starts until
 * MainActivity appears, and StartTest uses it too. Launch then draws the reached window to a PNG,
 * and fails if it stopped anywhere other than MainActivity.
 */
package com.quatetix.music.free.music.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "start": opens the app from its launcher activity under Robolectric, as a person would, with the
 * music server replacement on 127.0.0.1, follows the started activities until MainActivity and
 * writes a PNG of its window. Run with: mvn -q test-compile exec:exec@start [-Dscreenshot=file.png]
 * (system property start.mediaType, default 2, is the media_type the server's switches carry;
 * surefire skips this class by its name).
 */
public final class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts intent's activity, then follows each activity it starts, until MainActivity or 60 s. */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class comes from the intent's component name; asSubclass throws if that class is not
        // an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // 600 rounds, each advancing the looper clock 100 ms, give 60 s of app time, so delayed
        // splash steps run; the loop ends as soon as MainActivity is built.
        for (int i = 0; i < 600 && !(activity instanceof MainActivity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10); // lets the network answers arrive
            // Each call takes one started intent off the queue; intents with no component are
            // skipped, and the current activity stays.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        // lets the main screen's pages load from the server
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return activity;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            // The media type comes from start.mediaType, defaulting to "2".
            MusicServer server = MusicServer.start(0, System.getProperty("start.mediaType", "2"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            try {
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = StartApp.launch(intent);

                View root = activity.getWindow().getDecorView();
                // xhdpi is 2 px per dp, so the 360x640 dp screen gives a decor view of up to
                // 720x1280 px.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The output path comes from start.screenshot, defaulting to
                // target/screenshot.png; the absolute path gives even a bare file name a parent
                // folder to create.
                File out = new File(System.getProperty("start.screenshot", "target/screenshot.png"));
                out.getAbsoluteFile().getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("reached " + activity.getClass().getName() + ", screenshot " + out.getAbsolutePath()
                        + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
                // The check comes after the PNG is written, so a run that stops early still leaves
                // an image of where it stopped.
                if (!(activity instanceof MainActivity)) throw new AssertionError("stopped at " + activity.getClass().getName());
            } finally {
                // The server stops even when the launch fails; the proxy properties stay set.
                server.stop();
            }
        }
    }
}
