/*
 * An EditText that draws a fixed blue underline along its bottom edge, on top of its normal
 * content.
 */
package com.quatetix.music.free.music.download.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

    public Paint linePaint = null;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Both constructors call this, so the paint exists before the first draw.
     */
    public final void initPaint(){
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#2196f3"));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // This runs after super.draw, so the line sits above the background and text. Using height
        // - 1 keeps the one-pixel line inside the view's bounds.
        canvas.drawLine(0, this.getHeight() - 1,
                this.getWidth() - 1, this.getHeight() - 1, linePaint);
    }
}
