/*
 * Keeps the drawable resource ids for the knob and the seek bar in one place. The fields hold
 * resource ids, not bitmaps, so callers still decode them.
 */
package app.util2;

import com.quatetix.music.free.music.download.R;

/** Bitmaps of the knob and the vertical seek bar (R.drawable, decoded with BitmapFactory). */
public final class ImageOptions {
    public static final int knobBackground = R.drawable.knob_background;
    public static final int knobOff = R.drawable.knob_off;
    public static final int knobOn = R.drawable.knob_on;
    public static final int seekbarBackground = R.drawable.seekbar_background;
    public static final int seekbarProgress = R.drawable.seekbar_progress;
    public static final int seekbarThumb = R.drawable.seekbar_thumb;
}
