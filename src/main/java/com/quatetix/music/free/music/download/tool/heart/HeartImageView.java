/*
 * Shows one heart image that can be recoloured. The constructor decodes the heart resource,
 * onMeasure sizes the view to that bitmap's pixels, and setColor replaces the displayed image with
 * a copy made by createTintedBitmap. Each tint is drawn from the decoded source bitmap, not from
 * the previously tinted image.
 */
package com.quatetix.music.free.music.download.tool.heart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatetix.music.free.music.download.R;

public class HeartImageView extends ImageView {

    public Bitmap heartBitmap = null;

    public HeartImageView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public HeartImageView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);

        heartBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_heart);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        // Replaces the size the parent measured, so the view is always exactly the bitmap's width
        // and height whatever its layout parameters say.
        setMeasuredDimension(heartBitmap.getWidth(),heartBitmap.getHeight());
    }

    public void setColor(int color) {
        this.setImageBitmap(createTintedBitmap(color));
    }

    public final Bitmap createTintedBitmap(int color) {
        // ARGB_8888 keeps an alpha channel, which the SRC_ATOP fill below needs in order to colour
        // only the heart shape and leave the transparent surround untouched.
        Bitmap tintedBitmap = Bitmap.createBitmap(heartBitmap.getWidth(),heartBitmap.getHeight(),Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(tintedBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(heartBitmap,0f,0f,paint);
        // Tint only the opaque pixels of the heart
        canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);

        // Detaches the canvas so the returned bitmap is no longer drawn into by it.
        canvas.setBitmap(null);

        return tintedBitmap;
    }
}
