/*
 * Converts Bundle contents to JSON text and tracks install-referrer attribution. bundleToJson
 * passes each value through wrapJsonValue, which goes back through toJsonArray for arrays, so
 * nested arrays, collections and maps become JSON structures. initInstallReferrer connects to the
 * referrer service, rewrites a campaign id into utm form, stores the result under the Play
 * referrer key and then calls getAdSource. getAdSource labels the install as ad-sourced ("1") or
 * not ("0") from the stored referrers and sends the ad-user event only once.
 */
package app.util.bundle;

import android.content.Context;
import android.os.Bundle;

import app.media.tools.PreferenceStore;
import app.service.client.InstallReferrerListener;
import app.service.client.ServiceConnector;
import app.util2.AdTracker;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {

    public static String bundleToJson(Bundle bundle) {
        // A null bundle gives an empty string, not "{}".
        if(bundle == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // Keys whose value fails or wraps to null are dropped from the output; one bad key
                // does not stop the others.
                json.put(key, wrapJsonValue(bundle.get(key)));
            } catch (Throwable ignore) {
            }
        }
        return json.toString();
    }


    /**
     * Checks run in order: null, existing JSON types, the JSON null marker, containers, boxed
     * primitives and strings, then other java.* types.
     */
    public static Object wrapJsonValue(Object object) {
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof JSONArray || object instanceof JSONObject) {
            return object;
        }
        if (object.equals(JSONObject.NULL)) {
            return object;
        }
        try {
            if (object instanceof Collection) {
                // Collections and maps are handed to the org.json constructors, which wrap their
                // own elements.
                return new JSONArray((Collection) object);
            } else if (object.getClass().isArray()) {
                return toJsonArray(object);
            }
            if (object instanceof Map) {
                return new JSONObject((Map) object);
            }
            if (object instanceof Boolean
                    || object instanceof Byte
                    || object instanceof Character
                    || object instanceof Double
                    || object instanceof Float
                    || object instanceof Integer
                    || object instanceof Long
                    || object instanceof Short
                    || object instanceof String) {
                return object;
            }
            // Other JDK types become their string form; for example, a java.util.Date turns into
            // its toString text.
            if (object.getClass().getPackage().getName().startsWith("java.")) {
                return object.toString();
            }
        } catch (Throwable ignore) {
        }
        // Any other type, or any exception during conversion, yields null.
        return null;
    }

    /**
     * Reflection handles primitive arrays as well: an int[] {1, 2} becomes [1,2], and each element
     * is boxed by Array.get and wrapped in turn.
     */
    public static JSONArray toJsonArray(Object array) throws JSONException {
        JSONArray results = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            results.put(wrapJsonValue(Array.get(array, i)));
        }
        return results;
    }

    /**
     * A null input or an empty word list returns false.
     */
    public static boolean containsAny(String input, String... containWords) {
        if (input != null) {
            for (int i = 0; i < containWords.length; i++) {
                if (input.contains(containWords[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String getAdSource(Context context) {
        // Starts as "0" and becomes "1" only when a stored referrer matches.
        String adSource = "0";
        try {
            String gpReferrer = PreferenceStore.getInstance(context).getString("com.android.vending.INSTALL_REFERRER", null);
            String installReferrer = PreferenceStore.getInstance(context).getString("install_referrer", null);
            // For example, the stored text "utm_source=google&utm_campaign=42" contains
            // "campaign", so the result is "1".
            if (containsAny(installReferrer, "ads", "campaign") ||
                    containsAny(gpReferrer, "ads", "campaign")) {
                adSource = "1";
                // The nature_track flag makes the ad-user event fire only on the first match.
                if (!PreferenceStore.getInstance(context).getBooleanOrDefault("nature_track", false)) {
                    AdTracker.track(context, "ad_user", "Advert用户");
                    PreferenceStore.getInstance(context).putBoolean("nature_track", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adSource;
    }

    public static void initInstallReferrer(final Context context) {

        if (isEmpty(null)) {

            final ServiceConnector conn = ServiceConnector.builder(context).build();
            conn.connect(new InstallReferrerListener() {
                @Override
                public void onServiceDisconnected() {
                }

                @Override
                public void onSetupFinished(int response) {
                    try {
                        // Example: "gclid=x&campaignid=42&adgroup=7" is cut at "&campaignid" plus
                        // one to give "campaignid=42&adgroup=7", then at the next "&" to give
                        // "campaignid=42", and ends as "utm_source=google&utm_campaign=42". If the
                        // text starts with "campaignid", indexOf returns -1, and the +1 keeps the
                        // whole string.
                        String referrer = conn.getInstallReferrer().getInstallReferrer();
                        if (referrer.contains("campaignid")) {
                            referrer = referrer.substring(referrer.indexOf("&campaignid") + 1);
                            // campaignid may be the last parameter
                            int end = referrer.indexOf("&");
                            if (end >= 0) {
                                referrer = referrer.substring(0, end);
                            }
                            referrer = "utm_source=google&" + referrer.replace("campaignid", "utm_campaign");
                        }
                        AdTracker.track(context, "gp_install_referrer", referrer);
                        PreferenceStore.getInstance(context).putString("com.android.vending.INSTALL_REFERRER", referrer);
                        // Called again so the ad-source label reflects the referrer just stored.
                        getAdSource(context);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        // On failure, an empty referrer is stored, which getAdSource treats as no
                        // match.
                        PreferenceStore.getInstance(context).putString("com.android.vending.INSTALL_REFERRER", "");
                    } finally {
                            try {
                                // The disconnect runs whether or not the lookup succeeded.
                                conn.disconnect();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                    }
                }
            });

            // Stores the text "null" once connect returns; if onSetupFinished runs after this
            // line, its value replaces this one.
            PreferenceStore.getInstance(context).putString("com.android.vending.INSTALL_REFERRER", "null");
        }

    }

}
