/*
 * A ViewFlipper whose height constraint is replaced by its width constraint; for example, an exact
 * width of 300 px also gives it an exact height of 300 px.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    public MyViewFlipper(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    // Uses the width spec for both dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
