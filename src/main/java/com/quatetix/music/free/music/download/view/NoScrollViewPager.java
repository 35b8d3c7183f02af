/*
 * A ViewPager that ignores swipe gestures while noScroll is true, which is the default. It neither
 * intercepts touches from its children nor consumes touches itself, so pages change only through
 * calls such as setCurrentItem, and children still receive their touches.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    /**
     * Public flag; setting it to false restores normal ViewPager swiping and touch handling.
     */
    public boolean noScroll = true;

    public NoScrollViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }
}
