/*
 * Static helpers the library tests import, plus a JUnit rule that undoes them. reset() installs
 * the fake media provider and fresh singletons, and must run in setup before any screen is built.
 * audio() builds the provider's rows, and idle, click, layout and row drive the main looper and
 * views so assertions see settled UI. after() puts back the global changes reset() made, so a
 * class that calls reset() declares the rule too.
 */
package com.quatetix.music.free.music.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.event.SongHub;
import app.event.SongStateHub;
import app.music.database.MusicDatabase;
import app.util2.AppState;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host setup shared by the library tests: the MediaStore rows the device would hold, background
 * work run in place, and the process-wide singletons started afresh. As a rule it puts RxJava and
 * the database singleton back after each test.
 */
public class LibraryTests extends ExternalResource {

    @Override
    protected void after() {
        // Restores RxJava's default schedulers and drops the database singleton, so the next test
        // gets neither this test's IO handler nor its database.
        RxJavaPlugins.reset();
        MusicDatabase.instance = null;
    }

    /**
     * With no rows given, audio queries answer an empty cursor.
     */
    public static void reset(Object[]... audioRows) {
        // Trampoline runs each scheduled IO task on the calling thread at once, so loads finish
        // before the test's next statement.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MusicDatabase.instance = null;
        AppState.AppStateHolder.instance = new AppState();
        // The listener lists live in process-wide singletons, and clearing them keeps screens from
        // earlier tests from receiving events.
        SongHub.getInstance().listeners.clear();
        SongStateHub.getInstance().listeners.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's media provider: audio queries answer these rows, video queries none
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Every query returns the same seven columns whatever projection, selection or sort
            // order is asked. Rows therefore come back in the order passed to reset().
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "album", "album_id", "_data", "date_added"});
                if (uri.toString().contains("audio")) for (Object[] row : audioRows) c.addRow(row);
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** A MediaStore audio row; the files were added in the order of their ids. */
    public static Object[] audio(long id, String title, String artist, String album, String path) {
        // The id is reused as album_id and date_added. For example, audio(12, ...) gives album_id
        // 12 and date_added 12, so sorting by date matches sorting by id.
        return new Object[]{id, title, artist, album, id, path, id};
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** Lays the view out at once (pagers add their pages, lists bind their rows). */
    public static void layout(View v) {
        // Draining first lets pending posts add their views before measuring. The exact 1080 by
        // 4000 size gives every view a real layout without a window.
        idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        idle();
    }

    /** The laid-out row view at this adapter position. */
    public static View row(RecyclerView rv, int position) {
        layout(rv);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // such a position throws NullPointerException here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
