/*
 * Offers a static bind hook that takes a placement, a layout id and a container.
 */
package app.media.tools;

import android.view.ViewGroup;

public class ViewBinder {

    public static void bind(String placement, int layoutId, ViewGroup container) {
    }

}
