/*
 * Turns JSON arrays into lists of strings, FindMenuItem or Song. In each parser the try wraps the
 * whole loop, so an error stops the loop but the items read before it are still returned. Fields
 * missing from an element become empty strings through optString.
 */
package app.util2;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.util2.model.FindMenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Text that is not a JSON array gives an empty list.
     */
    public static ArrayList<String> parseStringArray(String rawJSON) {
        ArrayList<String> items = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(rawJSON);
            for (int i = 0; i < json.length(); i++) {
                String rowData = json.optString(i);
                items.add(rowData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public static ArrayList<FindMenuItem> parseItems(JSONArray json) {
        ArrayList<FindMenuItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                // optJSONObject gives null for an element that is not an object; the next
                // optString then throws, and only the earlier items are kept.
                JSONObject rowData = json.optJSONObject(i);
                FindMenuItem item = new FindMenuItem();
                item.setId(rowData.optString("id"));
                item.setPic(rowData.optString("pic"));
                // The JSON "name" field becomes the item's title.
                item.setTitle(rowData.optString("name"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<String> parseStrings(JSONArray json) {
        ArrayList<String> list = new ArrayList<>();
        // A null array throws at json.length and yields an empty list.
        try {
            for (int i = 0; i < json.length(); i++) {
                String rowData = json.optString(i);
                list.add(rowData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<Song> parseSongs(JSONArray json) {
        ArrayList<Song> songs = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject rowData = json.optJSONObject(i);
                Song song = new Song();
                song.setId(rowData.optString("id"));
                song.setTitle(rowData.optString("title"));
                // "author" fills the singer field and "pic" fills the cover field.
                song.setSinger(rowData.optString("author"));
                song.setCover(rowData.optString("pic"));
                song.setUrl(rowData.optString("url"));
                song.setLrc(rowData.optString("lrc"));
                songs.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

}
