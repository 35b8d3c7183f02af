/*
 * Static helpers with no shared state: a null-or-empty test, opening and linking a package's store
 * page, mm:ss formatting and decoding Base64 response bodies.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Small text and store helpers.
 */
public class AppInfo {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Opens the store page of the package. */
    public static void openStorePage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Needed when context is not an activity; startActivity throws ActivityNotFoundException
        // if no app handles the market scheme.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The store link appended to share messages. */
    public static String getStoreLink(String pkg) {
        // The leading space lets callers append the link straight after message text.
        return " https://play.google.com/store/apps/details?id=" + pkg;
    }

    /** Milliseconds as mm:ss. */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        // Minutes do not wrap at the hour: 3725000 ms is 3725 s, which prints as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The prefix of ids built from the given name. */
    public static String getString(String name) {
        return name;
    }

    /** Server bodies are Base64 of UTF-8 text. */
    public static String decode(String body) {
        return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
