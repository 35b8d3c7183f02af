/*
 * A vertical slider drawn from three bitmaps: a track, a progress fill and a thumb, with 0 at the
 * bottom and max at the top. Dragging sets progress from the touch's y position and requests a
 * redraw. Each draw places the track, fill and thumb from progress and the view height, then
 * reports progress to the listener. onSizeChanged must run before drawing, because it sets the
 * width used for centring and the height used for every vertical position.
 */
package com.quatetix.music.free.music.download.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.ImageOptions;

public class MySeekbar extends View{
    public int progress = 50; // 游标位置,最大 max
    public int max = 100; // 最大进度
    public int viewWidth, viewHeight; // 宽为游标宽度,高为本view的高度

    public Bitmap backgroundBitmap; // 背景
    public Bitmap progressBitmap; // 进度
    public Bitmap thumbBitmap; // 游标

    public Rect thumbSrcRect;
    public Rect backgroundRect = new Rect(); // 背景的矩形
    public Rect progressRect = new Rect();  // 进度的矩形

    public OnProgressChangeListener progressListener = null;

    public MySeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each bitmap is decoded only on first use and then kept, since both onSizeChanged and draw
     * call this.
     */
    public final void loadBitmaps(){
        if(backgroundBitmap == null){
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), ImageOptions.seekbarBackground);
        }
        if(progressBitmap == null){
            progressBitmap = BitmapFactory.decodeResource(getResources(), ImageOptions.seekbarProgress);
        }
        if(thumbBitmap == null){
            thumbBitmap = BitmapFactory.decodeResource(getResources(), ImageOptions.seekbarThumb);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled bar returns false, so it does not consume the gesture and other views can
        // handle it.
        if(!isEnabled()) return false;

        // Only moves change progress; a tap without movement leaves it as it is. With viewHeight
        // 200 and max 100, y = 50 gives 100 - 25 = 75. A y above the top is clamped to max, and
        // one below the bottom is clamped to 0.
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            getParent().requestDisallowInterceptTouchEvent(true);
            progress = max - (int) (event.getY() / viewHeight * max);
            if(progress <= 0) progress = 0;
            if(progress >= max) progress = max;
            invalidate();
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This is requested on every event, so a scrolling parent cannot take over the vertical
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        loadBitmaps();
        // The width used for horizontal centring is the thumb bitmap's width, not the measured
        // width w.
        viewWidth = thumbBitmap.getWidth();
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        loadBitmaps();

        // 画背景
        Rect backgroundSrcRect = new Rect();
        backgroundSrcRect.left = 0;
        backgroundSrcRect.top = 0;
        backgroundSrcRect.right = backgroundBitmap.getWidth();
        backgroundSrcRect.bottom = backgroundBitmap.getHeight();

        // The track is inset by half the thumb height at each end, so its ends line up with the
        // thumb's centre at max and at 0.
        backgroundRect.top = thumbBitmap.getHeight() / 2;
        backgroundRect.left = (viewWidth - backgroundBitmap.getWidth()) / 2;
        backgroundRect.right = (viewWidth + backgroundBitmap.getWidth()) / 2;
        backgroundRect.bottom = viewHeight -  thumbBitmap.getHeight() / 2 ;
        canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, backgroundRect, null);

        // 画进度，对齐进度的底端和游标
        Rect progressSrcRect = new Rect();
        progressSrcRect.left = 0;
        progressSrcRect.top = 0;
        progressSrcRect.right = progressBitmap.getWidth();
        progressSrcRect.bottom = progressBitmap.getHeight();

        progressRect.left = (viewWidth - progressBitmap.getWidth()) / 2;
        progressRect.right = (viewWidth + progressBitmap.getWidth()) / 2;
        progressRect.bottom = viewHeight - thumbBitmap.getHeight() / 2 ;
        // The top of the fill follows the thumb's centre. With viewHeight 200, thumb height 20,
        // max 100 and progress 75, the thumb top is 50 and the fill top is 50 + 10 = 60.
        progressRect.top = (int) (viewHeight - 1f * progress / max * viewHeight) + thumbBitmap.getHeight() / 2 ;
        canvas.drawBitmap(progressBitmap, progressSrcRect, progressRect, null);


        // 画游标
        thumbSrcRect = new Rect();
        thumbSrcRect.left = 0;
        thumbSrcRect.top = 0;
        thumbSrcRect.right = thumbBitmap.getWidth();
        thumbSrcRect.bottom = thumbBitmap.getHeight();

        Rect thumbDestRect = new Rect();

        thumbDestRect.left = (viewWidth - thumbBitmap.getWidth()) / 2;
        thumbDestRect.right = (viewWidth + thumbBitmap.getWidth()) / 2;
        int thumbTop = (int) (viewHeight - 1f * progress / max * viewHeight);
        int thumbBottom = (int) (viewHeight - 1f * progress / max * viewHeight) + thumbBitmap.getHeight();
        // Near zero the computed thumb would run past the bottom edge, so it is pinned to the
        // bottom of the view.
        if(thumbBottom >= viewHeight){
            thumbTop = viewHeight - thumbBitmap.getHeight();
            thumbBottom = viewHeight;
        }
        thumbDestRect.bottom =   thumbBottom;
        thumbDestRect.top = thumbTop;
        canvas.drawBitmap(thumbBitmap, thumbSrcRect, thumbDestRect, null);

        // The listener runs on every draw, including redraws where progress has not changed.
        if (progressListener != null) {
            progressListener.onProgressChanged(progress);
        }

    }

    /**
     * 设置最大进度
     * @param max 最大进度
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * 设置当前进度
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        // The value is stored as given; only touch input is clamped to 0..max.
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置进度改变监听器
     * @param progressListener 监听器
     */
    public void setOnProgressChangeListener(OnProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 进度改变监听接口
     */
    public interface OnProgressChangeListener{
        /**
         * 进度改变
         * @param newProgress 当前进度
         */
        void onProgressChanged(int newProgress);
    }

}
