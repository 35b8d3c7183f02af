/*
 * Wraps the SharedPreferences returned by Prefs.getPrefs with typed getters and setters. Every
 * getInstance call builds a new wrapper, so wrappers share data only through that preferences
 * file. Writes use apply, which updates memory at once and saves to disk asynchronously.
 */
package app.media.tools;

import android.content.Context;
import android.content.SharedPreferences;

import app.util2.Prefs;

/**
 * Typed access to the app's one preferences file (the one app.util2.Prefs uses).
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = Prefs.getPrefs(context);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false; use getBooleanOrDefault for another default.
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
