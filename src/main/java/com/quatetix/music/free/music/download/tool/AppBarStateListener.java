/*
 * Turns AppBarLayout offset callbacks into a scroll fraction, reported on every callback. It also
 * fires state events only when the bar moves between fully expanded, fully collapsed and anywhere
 * in between. Subclasses implement both hooks.
 */
package com.quatetix.music.free.music.download.tool;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts at IDLE, so a first callback at offset 0 reports EXPANDED.
     */
    public State state = State.IDLE;

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset runs from 0 down to minus the scroll range, so offset -150 with a range of
        // 300 gives -0.5. A zero range divides by zero in float and gives NaN or infinity.
        onScrollProgress(verticalOffset * 1.0f / appBarLayout.getTotalScrollRange());
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onScrollProgress(float fraction);

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
