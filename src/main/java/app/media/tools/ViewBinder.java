package app.media.tools;

import android.view.ViewGroup;

public class ViewBinder {

    public static void bind(String url, int index, ViewGroup parent) {
    }

}
