/*
 * Builds one Glide request per call from the given context and URL, with the placeholder cover set
 * as the error image. Each public method then adds its own transformation and loads the result
 * into the view. Glide.with ties every request to the lifecycle of the context passed in.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.quatetix.music.free.music.download.R;

/**
 * Loads images into views with Glide, each method with its own fit; a failed load shows the
 * placeholder cover.
 */
public class ImageLoader {

    /**
     * Every public method starts from this builder, so the placeholder on error always applies.
     */
    private static RequestBuilder<Drawable> load(Context context, String url) {
        return Glide.with(context).load(url).error(R.mipmap.default_place);
    }

    public static void loadPlain(Context context, String url, ImageView view) {
        load(context, url).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        // fitCenter scales the whole image to fit inside the view, keeping its aspect ratio.
        load(context, url).fitCenter().into(view);
    }

    public static void loadCentered(Context context, String url, ImageView view) {
        load(context, url).centerCrop().into(view);
    }

    public static void loadRounded(Context context, String url, ImageView view) {
        // CenterCrop runs first, and then RoundedCorners rounds the cropped bitmap with a 16-pixel
        // corner radius, so the rounded corners stay inside the visible area.
        load(context, url).transform(new CenterCrop(), new RoundedCorners(16)).into(view);
    }

    public static void loadWithCropTransform(Context context, String url, ImageView view) {
        // loadWithCropTransform and loadAlbumArt build the same circle-cropped request.
        load(context, url).circleCrop().into(view);
    }

    public static void loadAlbumArt(Context context, String url, ImageView view) {
        load(context, url).circleCrop().into(view);
    }

    public static void loadWithAuthUrl(Context context, String url, ImageView view) {
        // buildAuthUrl returns its argument unchanged, so this produces the same request as
        // loadCentered.
        load(context, buildAuthUrl(url)).centerCrop().into(view);
    }

    /** The image server takes the URL as it is; no token is added. */
    public static String buildAuthUrl(String url) {
        return url;
    }
}
