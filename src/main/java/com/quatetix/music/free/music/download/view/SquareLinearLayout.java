/*
 * A LinearLayout measured with its width spec also used as the height spec. With an exact width of
 * 200 px the layout is 200 × 200 px, and its children are laid out within that square.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public SquareLinearLayout(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    // Uses the width spec for both dimensions to keep the view square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
