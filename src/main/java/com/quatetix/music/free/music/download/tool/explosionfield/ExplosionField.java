/*
 * An overlay view that plays a particle explosion over another view. attach adds it to the
 * activity's content root. explode shakes and shrinks the target, captures it as a bitmap and
 * passes its bounds to launchParticle. launchParticle starts a ParticleExplosionAnimator that is
 * given this view. Running animators are held in particles, and onDraw draws each one until its
 * end listener removes it.
 */
package com.quatetix.music.free.music.download.tool.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.ui.effect.ParticleExplosionAnimator;
import app.ui.effect.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {

    /**
     * The animators still running. They are added in launchParticle, removed in each end callback
     * and iterated in onDraw.
     */
    public List<ParticleExplosionAnimator> particles = new ArrayList<>();
    /**
     * Horizontal and vertical padding in pixels, both set to 32dp. The explosion area reaches this
     * far past the target's bounds.
     */
    public int[] offsets = new int[2];

    public ExplosionField(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initOffsets();
    }

    public ExplosionField(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initOffsets();
    }

    public ExplosionField(Context context) {
        super(context);
        initOffsets();
    }

    /**
     * Added as the last child of the content root at MATCH_PARENT, so it covers the activity's
     * content and draws on top of it.
     */
    public static ExplosionField attach(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        ExplosionField explosionField = new ExplosionField(activity);
        root.addView(explosionField, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public final void initOffsets() {
        Arrays.fill(offsets, ViewUtils.dpToPx(32));
    }

    public void explode(final View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Converts the target's rect into this view's coordinates. A target top of 300 with this
        // field at screen y 80 becomes 220.
        rect.offset(-location[0], -location[1]);

        // A negative inset enlarges the rect by the offsets on every side.
        rect.inset(-offsets[0], -offsets[1]);

        // Shake the view being exploded.
        ValueAnimator shakeAnimator = ValueAnimator.ofFloat(0f, 1f);
        shakeAnimator.setDuration(150);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();

            public void onAnimationUpdate(ValueAnimator animation) {
                // (nextFloat - 0.5) lies in [-0.5, 0.5) and is scaled by 0.05, so a 200px-wide
                // view jitters by up to 5px either way.
                view.setTranslationX((random.nextFloat() - 0.5f) * view.getWidth() * 0.05f);
                view.setTranslationY((random.nextFloat() - 0.5f) * view.getHeight() * 0.05f);
            }
        });
        shakeAnimator.start();
        // The shrink and fade start after 100 ms, the same delay the particles get below, so the
        // view disappears as they appear.
        view.animate().setDuration(150).setStartDelay(100).scaleX(0f).scaleY(0f).alpha(0f).start();

        launchParticle(ViewUtils.captureView(view), rect, 100, ParticleExplosionAnimator.defaultDuration);
    }

    public void launchParticle(Bitmap bitmap, Rect bounds, long delay, long duration) {
        ParticleExplosionAnimator particle = new ParticleExplosionAnimator(this, bitmap, bounds);
        particle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation passed in is the ParticleExplosionAnimator added below, so this
                // removes that same object.
                particles.remove(animation);
            }
        });
        particle.setStartDelay(delay);
        particle.setDuration(duration);
        // It is added before start so onDraw can draw it from the first frame.
        particles.add(particle);
        particle.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ParticleExplosionAnimator particle : particles) {
            particle.draw(canvas);
        }
    }
}
