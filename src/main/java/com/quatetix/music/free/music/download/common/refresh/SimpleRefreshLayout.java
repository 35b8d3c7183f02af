/*
 * Lays out its first child to fill the layout and puts the footer and bottom views just below its
 * bottom edge, then moves the whole layout with scrollTo so that dragging reveals them. A negative
 * scroll exposes blank space above the child for a refresh; a positive one brings the footer or
 * the bottom view into view. onInterceptTouchEvent takes a vertical drag only once the child can
 * no longer scroll that way, and onTouchEvent then follows the finger at half speed and decides on
 * release what to call. loadingMore ties the release handling to finishLoadMore, which clears it
 * and scrolls back.
 */
package com.quatetix.music.free.music.download.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.util2.refresh.BottomRefresher;
import app.util2.refresh.LoadRefresher;

/**
 * Holds one scrolling child. Pulling the child down past its top calls onRefresh; pulling it up
 * past its end shows the footer below it and, once released past the footer's height, calls
 * onLoadMore and keeps the footer shown until finishLoadMore. With pull up disabled the bottom view
 * shows there instead.
 */
public class SimpleRefreshLayout extends ViewGroup {

    public interface OnSimpleRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Whichever view was child 0 when inflation finished; while it is null, touches are never
     * intercepted.
     */
    private View content;
    private LoadRefresher footer;
    private BottomRefresher bottom;
    private OnSimpleRefreshListener listener;
    private boolean scrollEnable = true;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    /**
     * Set when a release starts a load; while it is set, further pulls skip footer.onPull. Only
     * finishLoadMore clears it.
     */
    private boolean loadingMore = false;
    private final int touchSlop;
    private float downY;

    public SimpleRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void setFooterView(LoadRefresher footer) {
        this.footer = footer;
        // Added as a child so onMeasure and onLayout place it below the content like any other
        // non-content child.
        addView(footer.getFooterView());
    }

    public void setBottomView(BottomRefresher bottom) {
        this.bottom = bottom;
        addView(bottom.getBottomView());
    }

    public void setOnSimpleRefreshListener(OnSimpleRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void finishLoadMore() {
        // Clears the flag and resets the footer, then scrolls back to 0, hiding the footer that
        // the load-more release left showing.
        loadingMore = false;
        if (footer != null) {
            footer.onComplete();
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content gets exactly the layout's height; the other children are measured with
            // no height limit, so they keep their natural height, which is also how far a pull up
            // can scroll.
            child.measure(width, child == content ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The footer and the bottom view sit just below the visible area, reached by scrolling.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // b - t is the layout's own height: a footer 120 px tall on a 1000 px layout spans
            // 1000 to 1120, and a scroll of 120 shows it fully.
            int top = child == content ? 0 : b - t;
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
        }
    }

    private View pulledView() {
        // With pull up enabled, or with no bottom view set, the footer is pulled (null if there is
        // none); otherwise the bottom view is.
        return pullUpEnable || bottom == null ? (footer == null ? null : footer.getFooterView()) : bottom.getBottomView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnable || content == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // Up drags are intercepted whenever the child is at its end, even with pull up
            // disabled, so the bottom view can still be shown; down drags also need pullDownEnable
            // and the child at its top. The touch slop leaves small jitters to the child.
            return (dy < -touchSlop && !content.canScrollVertically(1)) || (dy > touchSlop && pullDownEnable && !content.canScrollVertically(-1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnable) {
            return false;
        }
        View pulled = pulledView();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, positive when the finger moves up; a 100 px upward
                // drag scrolls 50 px. The cast comes before the division, so the halving rounds
                // toward zero.
                int dy = (int) (downY - ev.getY()) / 2;
                if (dy > 0 && pulled != null) {
                    if (footer != null && pulled == footer.getFooterView() && !loadingMore) {
                        footer.onPull();
                    }
                    // Clamped to the pulled view's height so the layout never scrolls past it.
                    scrollTo(0, Math.min(dy, pulled.getMeasuredHeight()));
                } else if (dy < 0 && pullDownEnable) {
                    // No limit on a downward pull; the scroll goes negative, showing empty space
                    // above the content.
                    scrollTo(0, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull up counts only if it reached the full height of the pulled view. A pull
                // down needs a scroll of at least the touch slop, which at half speed means about
                // twice that in finger travel.
                boolean up = getScrollY() > 0 && pulled != null && getScrollY() >= pulled.getMeasuredHeight();
                boolean down = getScrollY() < 0 && -getScrollY() >= touchSlop;
                // Everything snaps back first; the load-more branch then scrolls the footer back
                // into view to show it while loading.
                scrollTo(0, 0);
                if (up && pullUpEnable && footer != null && listener != null) {
                    // The listener runs before the flag is set, so it can tell a new load from a
                    // pull during one already running.
                    listener.onLoadMore();
                    loadingMore = true;
                    footer.onLoading();
                    scrollTo(0, pulled.getMeasuredHeight());
                } else if (up && bottom != null) {
                    bottom.reset();
                } else if (down && listener != null) {
                    listener.onRefresh();
                }
                return true;
        }
        // Other actions, such as a second pointer going down, fall through to View's own handling.
        return super.onTouchEvent(ev);
    }
}
