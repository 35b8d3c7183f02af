package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one private preferences file.
 */
public class Prefs {


    /**
     * Stores only String, Integer and Boolean. Other types and null are ignored. apply() writes to
     * disk asynchronously.
     */
    public static void putValue(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value).apply();
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value).apply();
        }
    }

    /**
     * Reading a key saved with another type throws ClassCastException.
     */
    public static String getString2(Context ctx, String key, String def_val) {
        SharedPreferences sharedPref = getPrefs(ctx);
        return sharedPref.getString(key, def_val);
    }

    public static boolean getBoolean2(Context ctx, String key, boolean def_val) {
        SharedPreferences sharedPref = getPrefs(ctx);
        return sharedPref.getBoolean(key, def_val);
    }

    public static int getInt2(Context ctx, String key, int def_val) {
        SharedPreferences sharedPref = getPrefs(ctx);
        return sharedPref.getInt(key, def_val);
    }

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("ammusic", Context.MODE_PRIVATE);
    }
}
