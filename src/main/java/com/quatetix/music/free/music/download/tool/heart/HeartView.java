/*
 * A RelativeLayout with no behaviour of its own: both constructors go through init, whose body is
 * empty, and onSizeChanged only passes the new size to the parent class.
 */
package com.quatetix.music.free.music.download.tool.heart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HeartView extends RelativeLayout {

    public HeartView(Context context,AttributeSet attrs) {
        // Passing 0 as the default style attribute means no theme style is applied beyond the XML
        // attributes.
        this(context,attrs,0);
    }

    public HeartView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        init(context,attrs,defStyleAttr);
    }

    public final void init(Context context,AttributeSet attrs,int defStyleAttr) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
    }
}
