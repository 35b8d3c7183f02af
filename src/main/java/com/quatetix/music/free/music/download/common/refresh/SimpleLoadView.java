package com.quatetix.music.free.music.download.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DrawableIds;
import app.util2.LayoutIds;
import app.util2.StringIds;
import app.util2.refresh.LoadRefresher;

public class SimpleLoadView extends LinearLayout implements LoadRefresher {
    public TextView loadingText;

    public SimpleLoadView(Context context) {
        this(context, null);
    }

    public SimpleLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the views are built exactly once.
     */
    public SimpleLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // Children are looked up in the inflated layout before it is added to this view.
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.footer, this, false);
        ImageView imageView = (ImageView) view.findViewById(DrawableIds.first);
        loadingText = (TextView) view.findViewById(DrawableIds.second);
        addView(view);
    }

    public View getFooterView() {
        return this;
    }

    @Override
    public void onPull() {
        // Pull, loading and failure all show the same string resource.
        loadingText.setText(StringIds.title);
    }

    @Override
    public void onLoading() {
        loadingText.setText(StringIds.title);
    }

    @Override
    public void onFailed() {
        loadingText.setText(StringIds.title);
    }

    @Override
    public void onComplete() {

    }
}
