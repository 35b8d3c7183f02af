/*
 * Draws a burst of hearts that rise from the bottom of the screen, drift sideways and fade. start
 * fills the particle list and sets the running flag. Each draw paints every particle, moves it,
 * drops the finished ones and posts message 0 with a 25 ms delay. The handler turns that message
 * into invalidate, which leads to the next draw. stop clears the flag, the list and any pending
 * message, so drawing stops at the next frame.
 */
package com.quatetix.music.free.music.download.tool.heart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.quatetix.music.free.music.download.R;

import app.util2.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class MyHeartView extends View {

    public Bitmap heartBitmap = null;

    /**
     * Gates draw: while false, nothing is painted and no further frame is scheduled.
     */
    public boolean running = false;
    public int heartCount = 20;
    public int screenHeight = 0,screenWidth = 0;
    public Paint paint = null;
    /**
     * Particles still on screen; createHearts adds to it and draw removes entries through its
     * iterator.
     */
    public ArrayList<HeartParticle> hearts = new ArrayList<>();

    // Triggers the next animation frame
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 0 is the only message this view posts, and stop removes pending ones by that
            // code.
            if (msg.what == 0) {
                invalidate();
            }
        }
    };

    public MyHeartView(Context context,AttributeSet attrs) {
        super(context,attrs);

        loadResources();
    }

    public MyHeartView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        loadResources();
    }

    public class HeartParticle {
        public float scale = 0.5F;
        public float x = 0F;
        public float y = 0F;
        public float speedX = 0F;
        public float speedY = 0F;
        public int alpha = 255;
        public int alphaStep = 5;
    }

    public final void createHearts() {
        Random random = new Random();
        for (int i = 0;i < heartCount;i++) {
            HeartParticle heart = new HeartParticle();
            // nextFloat is in [0, 1) and anything below 0.5 is clamped, so about half the hearts
            // get scale exactly 0.5; for example, 0.3 becomes 0.5 and 0.8 stays 0.8.
            float zoom = random.nextFloat();
            // scale between 0.5 and 1
            if (zoom < 0.5)
                zoom = 0.5f;
            heart.scale = zoom;
            // Needs screenWidth above 0, because Random.nextInt(0) throws
            // IllegalArgumentException; loadResources must have run first.
            heart.x = random.nextInt(screenWidth); // 0 ~ width
            heart.y = screenHeight;
            // nextInt(2) yields 0 or 1, so the sideways speed is -1, 0 or +1 pixel per frame.
            heart.speedX = random.nextBoolean() ? random.nextInt(2) : random.nextInt(2) * -1; // -1 ~ 1
            heart.speedY = random.nextInt(20);
            // The fade step is 0 to 4 per frame; with 0 the heart never fades and is removed only
            // when it reaches an edge.
            heart.alphaStep = random.nextInt(5);
            hearts.add(heart);
        }
    }

    public void stop() {
        try {
            running = false;
            hearts.clear();
            if (handler != null) {
                handler.removeMessages(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds heartCount new hearts to whatever is already in the list, so calling start twice
     * without stop doubles the burst.
     */
    public void start() {
        createHearts();

        running = true;
        this.invalidate();
    }

    /**
     * Called from both constructors and again on every frame. The bitmap and paint are created
     * only once, but the screen size is read again each time.
     */
    public final void loadResources() {
        if (heartBitmap == null) {
            heartBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_heart);
        }
        screenHeight = DisplayUtil.getScreenHeight(getContext());
        screenWidth = DisplayUtil.getScreenWidth(getContext());
        if (paint == null) {
            paint = new Paint();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!running)
            return;

        try {
            loadResources();

            for (Iterator<HeartParticle> iterator = hearts.iterator();iterator.hasNext();) {
                HeartParticle heart = iterator.next();

                // Scaling is applied before the translation, so (x, y) is the top-left corner of
                // the scaled heart rather than being scaled itself.
                Matrix matrix = new Matrix();
                matrix.preScale(heart.scale,heart.scale);
                matrix.postTranslate(heart.x,heart.y);

                // The particle's alpha is set on the one shared paint just before its bitmap is
                // drawn.
                paint.setAlpha(heart.alpha);

                canvas.drawBitmap(heartBitmap, matrix, paint);

                // Move up, drift sideways and fade out
                heart.y -= heart.speedY;
                heart.x += heart.speedX;
                // Example: with speedY 10 and alphaStep 4, alpha goes 255, 251, … and first
                // reaches 0 or below after 64 frames (255 − 4 × 64 = −1), about 1.6 s at 25 ms per
                // frame, while y has dropped 640 px.
                heart.alpha -= heart.alphaStep;

                // Drop hearts that left the screen or became invisible
                if (heart.x <= 0 || heart.x >= screenWidth || heart.y <= 0 || heart.alpha <= 0) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list inside the loop would cause.
                    iterator.remove();
                }
            }
            // Schedules the next frame. Frames keep being posted while running is true, even after
            // the list has become empty.
            handler.sendEmptyMessageDelayed(0, 25);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
