/*
 * A TextView whose height is measured under the same constraint as its width.
 */
package com.quatetix.music.free.music.download.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一个等宽高的TextView
 */
public class SquareTextView extends TextView {
    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Passing the width spec as both specs makes an exact width also fix the height, which
        // gives a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
