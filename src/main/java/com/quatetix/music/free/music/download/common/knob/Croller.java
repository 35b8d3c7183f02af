/*
 * Draws a knob as a grey 300-degree track starting at the 120-degree mark, with a coloured arc
 * over it proportional to progress between min and max. Touches become an angle around the view's
 * centre, mapped onto the range through setProgress. setProgress clamps the value and notifies the
 * two optional listeners only when it changes, and SeekListener also hears the start and end of
 * each touch.
 */
package com.quatetix.music.free.music.download.common.knob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.seekbar.SeekListener;

/**
 * Round knob: a 300-degree arc from min to max; dragging around the centre sets the progress.
 */
public class Croller extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /**
     * Defaults give the range 1 to 25 starting at 1; setMin and setMax only redraw and leave
     * progress as it is until the next setProgress.
     */
    public int min = 1;
    public int max = 25;
    public int progress = 1;
    public OnProgressChangedListener progressListener;
    public SeekListener seekListener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval = new RectF();

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(int value) {
        // Clamped into [min, max] first; an unchanged value then returns early, which keeps
        // listeners from firing on every move event that rounds to the same step.
        value = Math.max(min, Math.min(max, value));
        if (value == progress) return;
        progress = value;
        invalidate();
        if (progressListener != null) progressListener.onProgressChanged(progress);
        if (seekListener != null) seekListener.onProgressChanged(this, progress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public void setOnCrollerChangeListener(SeekListener listener) {
        seekListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && seekListener != null) seekListener.onStartTracking(this);
        // Angle from the bottom gap's start (120 degrees, clockwise from 3 o'clock) over the 300-degree arc
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // atan2 on screen coordinates, where y grows downward, gives -180 to 180 degrees clockwise
        // from 3 o'clock; adding 720 keeps the sum positive before the modulo. Example: a touch
        // straight above the centre gives -90, and (-90 - 120 + 720) % 360 = 150, half the arc.
        double sweep = (angle - 120 + 720) % 360;
        // Sweeps above 300 fall in the gap at the bottom and are ignored. With the default 1 to
        // 25, the 150 above gives 1 + round(0.5 * 24) = 13.
        if (sweep <= 300) setProgress(min + (int) Math.round(sweep / 300 * (max - min)));
        // The up event's own position has already been applied, so onStopTracking sees the final
        // value.
        if (event.getAction() == MotionEvent.ACTION_UP && seekListener != null) seekListener.onStopTracking(this);
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and the radius leaves a full stroke of margin,
        // so the arc fits inside the view; a 200 by 200 view gives stroke 20 and radius 80.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, 120, 300, false, paint);
        paint.setColor(Color.rgb(255, 64, 129));
        // The max > min test avoids dividing by zero on an empty range; the progress arc then has
        // no sweep.
        float part = max > min ? (progress - min) / (float) (max - min) : 0;
        canvas.drawArc(oval, 120, 300 * part, false, paint);
    }
}
