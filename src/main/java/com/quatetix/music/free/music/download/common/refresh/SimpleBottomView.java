/*
 * Acts as a BottomRefresher by painting itself a fixed light background, holding the inflated
 * refresh-bottom layout and handing itself out as the bottom view, while reset does nothing.
 */
package com.quatetix.music.free.music.download.common.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quatetix.music.free.music.download.R;
import app.util2.refresh.BottomRefresher;

public class SimpleBottomView extends LinearLayout implements BottomRefresher {

    public SimpleBottomView(Context context) {
        this(context, null);
    }

    public SimpleBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        setBackgroundColor(Color.parseColor("#F5F8F9"));

        // The parent is passed so that the root's layout params are built for this layout, but
        // attaching is left to addView.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_bottom, this, false));
    }

    /**
     * Returns this view itself, since the inflated content lives inside it.
     */
    public View getBottomView() {
        return this;
    }

    /**
     * There is nothing to restore, because the content never changes.
     */
    @Override
    public void reset() {

    }
}
