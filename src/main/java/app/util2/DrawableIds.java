/*
 * Gives the names first and second to two view id resources, loadImage and loadText.
 */
package app.util2;

import com.quatetix.music.free.music.download.R;

public final class DrawableIds {
    public static final int first = R.id.loadImage;
    public static final int second = R.id.loadText;
}
