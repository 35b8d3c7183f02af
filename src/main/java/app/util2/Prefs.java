/*
 * Reads and writes one private SharedPreferences file named "ammusic". putValue chooses the typed
 * setter from the value's runtime type and saves with apply, which writes asynchronously. Values
 * that are not a String, Integer or Boolean, including null, are not stored. Each getter returns
 * its default when the key is absent.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {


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

    public static String getString(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return getPrefs(ctx).getInt(key, defValue);
    }

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("ammusic", Context.MODE_PRIVATE);
    }
}
