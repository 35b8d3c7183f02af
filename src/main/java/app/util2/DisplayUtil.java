/*
 * Reads the screen's pixel width and height from the default display, and converts between dp and
 * px using the display density.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static float dpToPx(Context context, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adds 0.5 for callers that truncate to an int, but returns the unrounded float; 10 dp at
        // density 2.0 gives 20.5.
        return value * displayMetrics.density + 0.5f;
    }

    public static float pxToDp(Context context, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the same offset; 30 px at density 3.0 gives 10.5.
        return value / displayMetrics.density + 0.5f;
    }

}
