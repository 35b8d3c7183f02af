package app.util2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
        for (String word : Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "c")) {
            history = SearchHistory.addHistory(ctx, history, word);
        }
        assertEquals(Arrays.asList("c", "i", "h", "g", "f", "e", "d", "b"), SearchHistory.getHistory(ctx));

        SearchHistory.removeHistory(ctx, history, "h");
        assertEquals(Arrays.asList("c", "i", "g", "f", "e", "d", "b", "a"), SearchHistory.getHistory(ctx));
    }
}
