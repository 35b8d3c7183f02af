/*
 * Draws a dial made of a background bitmap, a ring of dotCount dot bitmaps spread over sweepAngle
 * degrees from startAngle, and an indicator bitmap, and turns drags inside the background into a
 * progress value. onSizeChanged sets the centre and the dot radius. draw loads the three bitmaps
 * on first use, recomputes the background position, the touch bounds and angleStep, then draws the
 * indicator before the dots. drawIndicator stores the level that drawDots reads to choose lit or
 * unlit dots. onTouchEvent uses the indicator position and bounds left by the last draw, updates
 * progress and invalidates to repaint.
 */
package com.quatetix.music.free.music.download.common.knob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.ImageOptions;

/**
 * 刻度盘：在背景图周围绘制一圈刻度点和一个指示器，在背景区域内拖动可改变进度。
 */

public class KnobView extends View {
    /**
     * drawable resources
     */
    public Bitmap offBitmap;
    public Bitmap onBitmap;
    public Bitmap bgBitmap;
    public int bgLeft;
    public int bgTop;

    /**
     * default properties
     */
    public int sweepAngle = 270;
    public int progress = 0;
    public int max = 100;
    /**
     * Number of dots; it must be at least 2, and max must be at least dotCount - 1, because both
     * are used as integer divisors.
     */
    public int dotCount = 9;
    /**
     * Spacing unit in pixels; onSizeChanged subtracts four of them from the shorter side before
     * halving it into radius.
     */
    public int margin = 12;

    /**
     * calculate values
     */
    public float startAngle = 140.0F;
    /**
     * Degrees between neighbouring dots, set in draw by integer division, so 270 / 8 gives 33 and
     * the last dot lands at 140 + 8 * 33 = 404, wrapped to 44.
     */
    public float angleStep = 0;
    /**
     * Distance from center to each dot's top-left corner, replaced in onSizeChanged.
     */
    public int radius = 240;
    public Point center = new Point();
    /**
     * Index of the last lit dot, written by drawIndicator and read by drawDots in the same draw
     * pass.
     */
    public int level;
    public float dotX;
    public float dotY;
    public float indicatorX;
    public float indicatorY;
    /**
     * Rectangle of the background's size centred on center; touches outside it go to the
     * superclass.
     */
    public Rect bounds = new Rect();

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 角度转化成弧度。
     */
    public final float toRadians(float angle) {
        return (float) (Math.PI / 180 * angle);
    }

    public final void drawIndicator(Canvas canvas) {
        // Integer progress per dot: with max 100 and 9 dots each level spans 100 / 8 = 12, so
        // progress 50 gives level 4 and progress 100 gives level 8.
        level = progress / (max / (dotCount - 1));
        float arc = toRadians(startAngle + level * angleStep);
        // The indicator sits on an ellipse inside the background, at half its width and height
        // less twice the indicator bitmap's size, at the angle of the current level.
        indicatorX = (float) (center.x + (bgBitmap.getWidth() / 2 - onBitmap.getWidth() * 2) * Math.cos(arc));
        indicatorY = (float) (center.y + (bgBitmap.getHeight() / 2 - onBitmap.getHeight() * 2) * Math.sin(arc));
        canvas.drawBitmap(onBitmap, indicatorX, indicatorY, null);
    }

    public final void drawDots(Canvas canvas) {
        for (int i = 0; i < dotCount; i++) {
            float degree = startAngle + i * angleStep;
            if (degree >= 360) {
                degree -= 360;
            }
            computeDotPosition(degree);
            // Dots with an index up to level use the on bitmap, so progress 0 still lights the
            // first dot.
            if (level >= i) {
                canvas.drawBitmap(onBitmap, dotX, dotY, null);
            } else {
                canvas.drawBitmap(offBitmap, dotX, dotY, null);
            }
        }
    }

    public final void computeDotPosition(float degree) {
        float arc = toRadians(degree);
        //the x point = centre x + radius * cos(arc)
        dotX = (float) (center.x + radius * Math.cos(arc));
        //the y point = centre y + radius * sin(arc)
        dotY = (float) (center.y + radius * Math.sin(arc));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        loadBitmaps();
        // The background is shifted by half a dot bitmap so that its centre lines up with the dot
        // centres, because each dot is drawn from its top-left corner at radius from center.
        bgLeft = center.x + offBitmap.getWidth() / 2 - bgBitmap.getWidth() / 2;
        bgTop = center.y + offBitmap.getHeight() / 2 - bgBitmap.getHeight() / 2;
        bounds.left = center.x - bgBitmap.getWidth() / 2;
        bounds.top = center.y - bgBitmap.getHeight() / 2;
        bounds.right = center.x + bgBitmap.getWidth() / 2;
        bounds.bottom = center.y + bgBitmap.getHeight() / 2;
        canvas.drawBitmap(bgBitmap, bgLeft, bgTop, null);
        // Must be set before drawIndicator and drawDots, which both step from startAngle by it.
        angleStep = sweepAngle / (dotCount - 1);

        drawIndicator(canvas);
        drawDots(canvas);
    }

    /**
     * Angle in degrees between the line from the centre to the indicator
     * and the line from the centre to the given point, positive when the point lies clockwise of
     * the indicator, the way progress grows.
     */
    public final float calculateAngle(float x, float y) {
        //the slope of the indicator and bg center, and of the touch point and bg center
        double indicatorSlope = (indicatorY - center.y) / (indicatorX - center.x);
        double touchSlope = (y - center.y) / (x - center.x);
        //the angle between the two lines, converted from radians to degrees
        return (float) (Math.atan((touchSlope - indicatorSlope) / (1 + indicatorSlope * touchSlope)) / Math.PI * 180);
    }

    public final void loadBitmaps() {
        // Each bitmap is decoded from resources only on the first draw and reused afterwards.
        if (offBitmap == null) {
            offBitmap = BitmapFactory.decodeResource(this.getResources(), ImageOptions.knobOff);
        }
        if (onBitmap == null) {
            onBitmap = BitmapFactory.decodeResource(this.getResources(), ImageOptions.knobOn);
        }
        if (bgBitmap == null) {
            bgBitmap = BitmapFactory.decodeResource(this.getResources(), ImageOptions.knobBackground);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The shorter side limits the ring so that it fits in both directions.
        int innerWidth = w;
        if (innerWidth > h) {
            innerWidth = h;
        }
        //the centre point
        center.x = w / 2;
        center.y = h / 2;
        //radius
        radius = (innerWidth - margin * 4) / 2;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches outside the background fall through to default handling; inside it, every event
        // is consumed so later move events keep arriving.
        if (!bounds.contains(x, y)) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float angle = calculateAngle(event.getX(), event.getY());
            //add the angle of the current progress
            float progressAngle = angle + angleStep * progress / (max / (dotCount - 1));
            if (progressAngle >= 360) {
                progressAngle -= 360;
            }
            // Converting back, a 10 degree drag gives 147.5 / 33 * 12, truncated to 53; the result
            // is then clamped to 0..max.
            progress = (int) (progressAngle / angleStep * (max / (dotCount - 1)));
            if (progress >= max) {
                progress = max;
            } else if (progress <= 0) {
                progress = 0;
            }
            // Requests a redraw so the indicator and the lit dots follow the new progress.
            invalidate();
        }
        return true;
    }
}
