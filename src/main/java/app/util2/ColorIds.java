/*
 * Gives short constant names to the app's primary and accent color resource ids.
 */
package app.util2;

import com.quatetix.music.free.music.download.R;

public final class ColorIds {
    public static final int primary = R.color.colorPrimary;
    public static final int accent = R.color.colorAccent;
}
