/*
 * Animates a bitmap breaking into 225 coloured dots that fly out on parabolic paths and fade. The
 * constructor samples a 15x15 grid of pixel colours and turns each one into a Particle with random
 * size, distance, direction and timing. Starting the animator drives a value from 0 to 1.4. The
 * owning view must call draw from its onDraw on every frame: draw moves each particle to the
 * current animated value, paints the visible ones and invalidates the view, which keeps frames
 * coming until the animator stops.
 */
package app.ui.effect;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class ParticleExplosionAnimator extends ValueAnimator {
    /**
     * Also used vertically: each origin is jittered by up to half of it, about 10 dp, on both axes
     * around the bounds centre.
     */
    public static final float SPREAD_X = ViewUtils.dpToPx(20);
    public static final float MIN_RADIUS = ViewUtils.dpToPx(1);
    public static final float MAX_RADIUS = ViewUtils.dpToPx(5);
    public static final float BASE_RADIUS = ViewUtils.dpToPx(2);
    /**
     * Not final; setDuration reads it in the constructor, so a change affects only animators built
     * afterwards.
     */
    public static long defaultDuration = 1024L;
    public static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);
    public Rect bounds;
    public Particle[] particles;
    public Paint paint = new Paint();
    public View targetView;

    public ParticleExplosionAnimator(View target, Bitmap bmp, Rect bounds) {
        // Copied, so later changes to the caller's Rect do not move the effect.
        this.bounds = new Rect(bounds);
        this.particles = new Particle[225];
        Random r = new Random(System.currentTimeMillis());
        // Samples a 15x15 grid of pixels from the bitmap
        int w = bmp.getWidth() / 17;
        // Dividing by 17 rather than 15 keeps samples inside the bitmap: for a 340 px width, w is
        // 20 and x runs from 20 to 300. Below 17 px, w is 0 and every sample reads pixel 0.
        int h = bmp.getHeight() / 17;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                this.particles[(i * 15) + j] = createParticle(bmp.getPixel((j + 1) * w, (i + 1) * h), r);
            }
        }
        this.targetView = target;
        // The range ends at 1.4 rather than 1; Particle.update divides it back to 0..1 for timing
        // and multiplies by 1.4 again for distance and size.
        setFloatValues(0.0f, 1.4f);
        setInterpolator(INTERPOLATOR);
        setDuration(defaultDuration);
    }

    public static float getBaseRadius() {
        return BASE_RADIUS;
    }

    /**
     * Returns false and draws nothing until start has been called; once started, each call
     * repaints and requests another frame.
     */
    public boolean draw(Canvas canvas) {
        if (!isStarted()) {
            return false;
        }
        for (Particle particle : this.particles) {
            particle.update((float) getAnimatedValue());
            if (particle.alpha > 0.0f) {
                // setColor resets the paint alpha, so it must come before setAlpha, which scales
                // the pixel's own alpha by the particle fade.
                this.paint.setColor(particle.color);
                this.paint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
                canvas.drawCircle(particle.posX, particle.posY, particle.radius, this.paint);
            }
        }
        this.targetView.invalidate();
        return true;
    }

    public final Particle createParticle(int color, Random r) {
        float value;
        float speedScale = 0.6f;
        Particle particle = new Particle();
        particle.color = color;
        particle.radius = BASE_RADIUS;
        // One particle in five grows to between 2 and 5 dp, and the rest to between 1 and 2 dp.
        if (r.nextFloat() < 0.2f) {
            particle.maxRadius = BASE_RADIUS + ((MAX_RADIUS - BASE_RADIUS) * r.nextFloat());
        } else {
            particle.maxRadius = MIN_RADIUS + ((BASE_RADIUS - MIN_RADIUS) * r.nextFloat());
        }
        float chance = r.nextFloat();
        // Rise is 20 to 38 percent of the bounds height; the shared chance value then leaves it as
        // is for one particle in five and enlarges it by up to 20 percent otherwise.
        particle.riseDistance = this.bounds.height() * (r.nextFloat() * 0.18f + 0.2f);
        if (chance < 0.2f) {
            value = particle.riseDistance;
        } else {
            value = particle.riseDistance + ((particle.riseDistance * 0.2f) * r.nextFloat());
        }
        particle.riseDistance = value;
        // Horizontal reach lies within ±0.9 of the height; it is kept whole when chance < 0.2,
        // scaled by 0.3 when chance ≥ 0.8, and scaled by 0.6 in between.
        particle.lateralSpeed = this.bounds.height() * (r.nextFloat() - 0.5f) * 1.8f;
        if (chance < 0.2f) {
            value = particle.lateralSpeed;
        } else {
            if (chance >= 0.8f) {
                speedScale = 0.3f;
            }
            value = particle.lateralSpeed * speedScale;
        }
        particle.lateralSpeed = value;
        // With L the lateral reach and R the rise, these make posY equal originY − 4R·s·(1−s) at
        // scale s. The particle peaks R above its origin at s = 0.5, returns to origin height at s
        // = 1 and ends 2.24R below it at s = 1.4.
        particle.verticalSpeed = (particle.riseDistance * 4.0f) / particle.lateralSpeed;
        particle.gravity = (-particle.verticalSpeed) / particle.lateralSpeed;
        particle.originX = this.bounds.centerX() + (SPREAD_X * (r.nextFloat() - 0.5f));
        particle.posX = particle.originX;
        particle.originY = this.bounds.centerY() + (SPREAD_X * (r.nextFloat() - 0.5f));
        particle.posY = particle.originY;
        // Both delays are fractions of the normalized timeline; a particle with delayStart 0.1 and
        // delayEnd 0.3 is visible only from 0.1 to 0.7.
        particle.delayStart = r.nextFloat() * 0.14f;
        particle.delayEnd = r.nextFloat() * 0.4f;
        particle.alpha = 1.0f;
        return particle;
    }

    @Override
    public void start() {
        super.start();
        // Invalidates the bounds once, so the view calls draw and the per-frame invalidation loop
        // begins.
        this.targetView.invalidate(this.bounds);
    }
    public class Particle {
        public float alpha;
        public float radius;
        public float riseDistance;
        public float maxRadius;
        public float gravity;
        public float lateralSpeed;
        public float verticalSpeed;
        public float delayStart;
        public float delayEnd;
        public int color;
        public float originY;
        public float originX;
        public float posX;
        public float posY;

        public Particle() {
        }

        /**
         * Maps the animated value to this particle's own window; outside it alpha is 0 and the
         * position keeps its previous value.
         */
        public void update(float progress) {
            progress /= 1.4f;
            if (progress < this.delayStart) {
                this.alpha = 0.0f;
            } else if (progress > 1.0f - this.delayEnd) {
                this.alpha = 0.0f;
            } else {
                // Stretches the visible window to 0..1, so scale spans 0..1.4; alpha stays 1 until
                // 0.7 and then falls linearly, so 0.85 gives 0.5.
                progress = (progress - this.delayStart) / ((1.0f - this.delayStart) - this.delayEnd);
                float scale = progress * 1.4f;
                this.alpha = 1.0f - (progress >= 0.7f ? (progress - 0.7f) / 0.3f : 0.0f);
                // Horizontal travel; the vertical position follows a parabola over it
                float travelX = this.lateralSpeed * scale;
                this.posX = this.originX + travelX;
                this.posY = (float) (this.originY - (this.gravity * Math.pow(travelX, 2.0d))) - (travelX * this.verticalSpeed);
                // Radius moves from BASE_RADIUS toward maxRadius and overshoots it by 40 percent
                // of the gap at scale 1.4; when maxRadius is below the base, the particle shrinks
                // instead.
                this.radius = ParticleExplosionAnimator.getBaseRadius() + ((this.maxRadius - ParticleExplosionAnimator.getBaseRadius()) * scale);
            }
        }
    }
}
