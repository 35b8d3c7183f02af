/*
 * Tests SearchHistory's newest-first history, capped at eight entries and free of duplicates,
 * including removal of an entry. Also tests DataCache's size accounting when keys are overwritten,
 * read while missing or removed, and that eviction terminates once the cache is filled past its
 * limit.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void keepsEightNewestWithoutDuplicates() {
        Context ctx = RuntimeEnvironment.getApplication();
        ArrayList<String> history = null;
        // Nine distinct words push a out of the stored eight; adding c again moves it to the front
        // instead of storing it twice.
        for (String word : Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "c")) {
            history = SearchHistory.addHistory(ctx, history, word);
        }
        assertEquals(Arrays.asList("c", "i", "h", "g", "f", "e", "d", "b"), SearchHistory.getHistory(ctx));

        // Removal works on the list the adds returned, which still holds a, so removing h brings a
        // back into the stored eight.
        SearchHistory.removeHistory(ctx, history, "h");
        assertEquals(Arrays.asList("c", "i", "g", "f", "e", "d", "b", "a"), SearchHistory.getHistory(ctx));
    }

    @Test
    public void cacheTotalsFollowOverwritesRemovalsAndMissingKeys() throws Exception {
        DataCache cache = new DataCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "small"), 100, Integer.MAX_VALUE);
        Thread.sleep(200); // the scan of the new, empty folder is over
        cache.writeString("kept", "0123456789");
        // The pause gives kept an older timestamp than every later write.
        Thread.sleep(10);
        // one key written again and again holds ten bytes, not ten per write
        for (int i = 0; i < 20; i++) {
            cache.writeString("again", "0123456789");
        }
        assertEquals("0123456789", cache.readString("kept"));

        // a missing key read or removed, and a removed key, leave nothing behind that eviction
        // has to delete: filling the cache past its limit evicts the oldest files and ends
        assertNull(cache.readString("missing"));
        cache.remove("missing");
        cache.remove("kept");
        assertNull(cache.readString("kept"));
        // Twenty ten-byte values overfill this cache. The daemon thread, joined for at most 10 s,
        // turns an eviction that never ends into a failed assert instead of a hung test.
        Thread fill = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                cache.writeString("k" + i, "0123456789");
            }
        });
        fill.setDaemon(true);
        fill.start();
        fill.join(10000);
        assertFalse(fill.isAlive());
        // The newest write survives eviction.
        assertEquals("0123456789", cache.readString("k19"));
    }
}
