package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The height attribute has no effect. With an exact width of 200 pixels the view is 200 by 200.
 * With a non-exact width, a non-square drawable can still measure unequal.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public SquareImageView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    // Uses the width spec for both dimensions to keep the view square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
    }
}
