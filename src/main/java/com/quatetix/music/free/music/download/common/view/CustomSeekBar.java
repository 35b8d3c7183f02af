/*
 * A SeekBar subclass with unchanged behaviour: both constructors pass straight through and touch
 * events go to SeekBar, so it fits anywhere a plain SeekBar is used.
 */
package com.quatetix.music.free.music.download.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Has no effect; dragging is always allowed.
    public void setSeekable(boolean seekable){
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
