/*
 * Re-exports the CustomTextView styleable array and its font-name index from R, so other code can
 * reach both through one class.
 */
package com.quatetix.music.free.music.download.util;

import com.quatetix.music.free.music.download.R;

/** Attributes of CustomTextView (R.styleable): index 0 is its font name. */
public final class ViewStyleables {
    public static final int[] CustomTextView = R.styleable.CustomTextView;
    public static final int CustomTextView_fontName = R.styleable.CustomTextView_fontName;
}
