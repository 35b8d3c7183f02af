package app.util2;

import com.quatetix.music.free.music.download.R;

/**
 * Compile-time constants are inlined into callers, so changing a value requires rebuilding those
 * callers.
 */
public final class StringIds {
    public static final int title = R.string.loading_more;
}
