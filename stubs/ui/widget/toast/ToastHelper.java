// Stand-in for the toast library's ToastHelper: it holds no context, so the text is only logged.
package ui.widget.toast;

import android.util.Log;

public class ToastHelper {
    public static void show(String text) {
        Log.i("ToastHelper", "" + text);
    }
}
