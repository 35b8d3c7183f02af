/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package app.util2;

import android.util.Log;

public class Logger {
    public static void logError(String message){
        Log.e("Aurora_Music", message);
    }
}
