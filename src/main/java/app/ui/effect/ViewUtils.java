/*
 * Static helpers for the explosion effect and for list parsing: converting dp to pixels, rendering
 * a view into a bitmap with one retry after an out-of-memory error, and turning JSON arrays into
 * Catalog and RadioCategory lists.
 */
package app.ui.effect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.api.Catalog;
import app.util2.model.RadioCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewUtils {
	
	/**
	 * Read from system resources when the class loads, so it reflects the device display rather
	 * than any per-Context configuration.
	 */
	public static final float density = Resources.getSystem().getDisplayMetrics().density;
	/**
	 * One Canvas is reused for every capture; access is synchronized because its target bitmap is
	 * swapped on each call.
	 */
	public static final Canvas scratchCanvas = new Canvas();
	
	public static Bitmap captureView(View view) {
        // For an ImageView holding a BitmapDrawable, the drawable's own bitmap is returned instead
        // of a new rendering, so the result is shared with the view.
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        view.clearFocus();
        // A view not yet laid out has zero width or height, which Bitmap.createBitmap rejects with
        // IllegalArgumentException; only OutOfMemoryError is handled.
        Bitmap bitmap = createBitmapSafe(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888, 1);
        if (bitmap != null) {
            synchronized (scratchCanvas) {
                scratchCanvas.setBitmap(bitmap);
                view.draw(scratchCanvas);
                // Detaching the bitmap leaves the shared canvas holding no reference to it.
                scratchCanvas.setBitmap(null);
            }
        }
        return bitmap;
    }
	
	/**
	 * A retryCount of 1 allows two attempts with System.gc() between them; null means every
	 * attempt ran out of memory.
	 */
	public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount <= 0) {
                return null;
            }
            System.gc();
            return createBitmapSafe(width, height, config, retryCount - 1);
        }
    }
	
	public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 1 dp gives 3 px and 5 dp gives 14 px.
        return Math.round(dp * density);
    }
	
	public static ArrayList<Catalog> parseSongSheets(JSONArray jsonItems) {
        ArrayList<Catalog> catalogs = new ArrayList<>();
        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                // An element that is not a JSON object makes item null; the resulting exception
                // ends the loop, and the returned list holds only the entries parsed before it.
                JSONObject item = jsonItems.optJSONObject(i);
                Catalog catalog = new Catalog();
                catalog.id = item.optString("id");
                catalog.pic = item.optString("pic");
                catalog.name = item.optString("name");
                if (!(catalog.name == null || catalog.id == null)) {
                    catalogs.add(catalog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catalogs;
    }
	
	public static ArrayList<RadioCategory> parseCategories(JSONArray jsonItems) {
        ArrayList<RadioCategory> items = new ArrayList<>();
        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject item = jsonItems.optJSONObject(i);
                RadioCategory categoryItem = new RadioCategory();
                categoryItem.setId(item.optString("id"));
                categoryItem.setName(item.optString("name"));
                categoryItem.setPic(item.optString("pic"));
                categoryItem.setSubtitle(item.optString("subtitle"));
                // Unlike parseSongSheets, every element is added, and optString fills missing
                // fields with empty strings.
                items.add(categoryItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
