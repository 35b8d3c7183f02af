/*
 * A FrameLayout whose first child can be dragged by the finger through a ViewDragHelper built
 * after inflation. Touch events go to the helper. Once the child's left edge reaches a third of
 * the screen width, the listener is told the view is unlocked. On release, the child is given
 * full-size layout params.
 */
package com.quatetix.music.free.music.download.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import app.util2.DisplayUtil;

/**
 * 滑动操作区域，这个View用来响应手指滑动的事件。
 */
public class UnlockView extends FrameLayout {
    public ViewDragHelper dragHelper = null;
    public int screenWidth = 0;

    public UnlockListener unlockListener = null;

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unlockListener = null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        screenWidth = DisplayUtil.getScreenWidth(getContext());

        // Created here, so the view must be inflated from XML before any touch reaches the
        // interception and touch methods, which both use dragHelper. The value 10.0 is the
        // touch-slop sensitivity.
        dragHelper = ViewDragHelper.create(this, 10.0F, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * 拖拽的响应事件
     */

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the first child can be captured for dragging.
            return child == getChildAt(0);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // 滑过屏幕宽度的三分之一即视为解锁
            if (left >= (screenWidth / 3)) {
                // This runs on each horizontal move, so the listener can fire many times in one
                // drag. With a 1080 px screen, any left of 360 or more triggers it. The position
                // itself is returned unclamped.
                if (unlockListener != null) {
                    unlockListener.onUnlocked();
                }
            }

            return left;
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            super.onViewReleased(child, xvel, yvel);
            // 释放后让子View撑满父容器
            child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    };

    /**
     * 滑动区域解锁后的监听事件
     */
    public static interface UnlockListener {
        public void onUnlocked();
    }

    public void setListener(UnlockListener listener) {
        this.unlockListener = listener;
    }

    public UnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
