/*
 * A ViewPager measured with its width spec passed as the height spec too; an exact width of 300 px
 * makes the pager 300 px tall.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    // Uses the width spec for both dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
