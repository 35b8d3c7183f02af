/*
 * Moves its first child sideways with setTranslationX as the finger drags right from where it
 * touched. On release it either calls the listener or puts the child back with reset. Touches are
 * always consumed, so the whole gesture stays with this view.
 */
package com.quatetix.music.free.music.download.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Slide to finish: the first child follows the finger to the right; released past half the width
 * it reports onFinish, otherwise it springs back.
 */
public class SlideView extends FrameLayout {
    private OnFinishListener listener = null;
    private float downX = 0;

    public interface OnFinishListener {
        void onFinish();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void reset() {
        if (getChildCount() > 0) getChildAt(0).setTranslationX(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch from the previous downX, so it is only used on move and up;
        // the max with 0 keeps a leftward drag from moving the child left.
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 0) getChildAt(0).setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                // Integer half width: on a 400 px view the drag must exceed 200 px. The finish
                // branch leaves the child where the finger left it until reset is called.
                if (dx > getWidth() / 2 && listener != null) {
                    listener.onFinish();
                } else {
                    reset();
                }
                break;
        }
        return true;
    }
}
