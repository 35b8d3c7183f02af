/*
 * Keeps up to 8 recent search terms, newest first, as a JSON array under "search_history" in the
 * default DataCache. All three methods are synchronized on the class, so saves and reads don't
 * interleave. add and remove change the list the caller passes in and return it.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistory {
    public static synchronized ArrayList<String> removeHistory(Context ctx, ArrayList<String> history, String data) {
        try {
            // Removes only the first matching term. A null history throws here, is logged, and
            // null is returned.
            history.remove(data);

            JSONArray jsonArray = new JSONArray();
            int maxItems = 8;
            int length = history.size() > maxItems ? maxItems : history.size();
            for (int i = 0; i < length; i++) {
                try {
                    jsonArray.put(i, history.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            DataCache.getDefaultInstance(ctx).putJsonArray("search_history", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    public static synchronized ArrayList<String> getHistory(Context ctx) {
        try {
            // With nothing stored this is null, so the length call throws and the method returns
            // null, not an empty list.
            JSONArray jsonArray = DataCache.getDefaultInstance(ctx).getJsonArray("search_history");
            int maxItems = 8;
            int length = jsonArray.length() > maxItems ? maxItems : jsonArray.length();
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                list.add(jsonArray.optString(i));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized ArrayList<String> addHistory(Context ctx, ArrayList<String> history, String data) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Empty or null text returns the history unchanged without writing, and the history
            // may still be null.
            if (!TextUtils.isEmpty(data)) {
                if (history == null) {
                    history = new ArrayList<>();
                }
                history.add(0, data);
                Set<String> set = new LinkedHashSet<>();
                // Moves a repeated term to the front; for example [b, a, c] plus "a" becomes [a,
                // b, a, c], and the set keeps first occurrences, giving [a, b, c].
                set.addAll(history);
                history.clear();
                history.addAll(set);
                int maxItems = 8;
                // Only the first 8 terms are saved, but the returned list keeps every entry.
                int length = history.size() > maxItems ? maxItems : history.size();
                for (int i = 0; i < length; i++) {
                    jsonArray.put(i, history.get(i));
                }
                DataCache.getDefaultInstance(ctx).putJsonArray("search_history", jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }
}
