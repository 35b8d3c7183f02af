/*
 * Applies a font named in the view's XML attributes. The constructor reads the font name and then
 * loads the file of that name from the assets folder "font/" as the TextView typeface.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quatetix.music.free.music.download.util.ViewStyleables;

public class CustomTextView extends TextView {

    public String fontName = null;

    public CustomTextView(Context context,AttributeSet attrs) {
        super(context,attrs);

        // The attribute array is recycled before the font is applied, because the name has already
        // been copied into fontName.
        TypedArray array = context.obtainStyledAttributes(attrs,ViewStyleables.CustomTextView);
        fontName = array.getString(ViewStyleables.CustomTextView_fontName);
        array.recycle();

        applyFont();
    }

    public final void applyFont() {
        // With no attribute, or an empty one, the default TextView typeface is kept.
        if (TextUtils.isEmpty(fontName))
            return;

        // A new Typeface is built from the asset on each call; nothing here caches it.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"font/" + fontName);
        setTypeface(typeface);
    }
}
