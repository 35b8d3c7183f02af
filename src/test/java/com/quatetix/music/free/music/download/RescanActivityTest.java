/*
 * Checks RescanActivity's scan of external storage, using a file tree that file() writes before
 * the activity is built. The test polls the progress text, idling the main looper, until it shows
 * 100%. Only two of the seven files count, a.mp3 and b.flac: the empty mp3, the text file, the mp3
 * in a hidden folder and the mp3 next to .nomedia are all left out. The same button then restarts
 * the scan and, pressed again, stops it before the end.
 */
package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RescanActivityTest {
    @Rule public LibraryTests library = new LibraryTests();

    /**
     * Creates the file and any missing parent folders under external storage, filled with the
     * given number of zero bytes; 0 makes an empty file, as the .nomedia marker needs.
     */
    static void file(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void scanCountsAudioFilesOutsideHiddenAndNomediaFolders() throws Exception {
        reset();
        // Reports storage as mounted, so the scan reads the tree written below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        file("Music/a.mp3", 10);
        file("Music/live/b.flac", 10);
        file("Music/empty.mp3", 0);
        file("Music/notes.txt", 10);
        file(".hidden/c.mp3", 10);
        file("Private/.nomedia", 0);
        file("Private/d.mp3", 10);

        RescanActivity rescan = Robolectric.buildActivity(RescanActivity.class).setup().get();
        TextView progress = rescan.findViewById(R.id.scan_progress);
        // Waits at most 250 rounds of 20 ms, about 5 s; the sleep gives the scan time to advance,
        // and idle() runs queued main-looper work so the text can change.
        for (int i = 0; i < 250 && !progress.getText().toString().contains("100%"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Scanned 100%", progress.getText().toString());
        assertEquals("2", ((TextView) rescan.findViewById(R.id.scan_result)).getText().toString());
        // Once the scan has finished, the button shows the local_scanner label again.
        assertEquals(rescan.getString(R.string.local_scanner), rescan.cancelButton.getText().toString());

        // the button restarts the scan, and pressed again stops it before its end
        rescan.cancelButton.performClick();
        // While the restarted scan runs, the button shows the stop label.
        assertEquals(rescan.getString(R.string.scan_action_stop), rescan.cancelButton.getText().toString());
        rescan.cancelButton.performClick();
        // Waits, with the same 5 s bound, for the scanning flag to drop after the stop.
        for (int i = 0; i < 250 && rescan.scanning; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(rescan.getString(R.string.local_scanner), rescan.cancelButton.getText().toString());
        // The stopped scan never reached 100%, so the stop took effect before the end.
        assertFalse(progress.getText().toString().contains("100%"));
    }
}
