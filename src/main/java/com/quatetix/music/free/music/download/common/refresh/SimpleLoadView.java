/*
 * Acts as a LoadRefresher footer. The constructor inflates the refresh-load layout, keeps its
 * loadText TextView and adds the layout as a child. The pull, loading and failed callbacks then
 * all show the same loading-more string, while completion leaves the text unchanged.
 */
package com.quatetix.music.free.music.download.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.music.free.music.download.R;

import app.util2.refresh.LoadRefresher;

public class SimpleLoadView extends LinearLayout implements LoadRefresher {
    /**
     * Set by initViews during construction; the callbacks below assume it is not null.
     */
    public TextView loadingText;

    public SimpleLoadView(Context context) {
        this(context, null);
    }

    public SimpleLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_load, this, false);
        // Looked up on the inflated view before that view is added, so the id must exist in that
        // layout.
        loadingText = view.findViewById(R.id.loadText);
        addView(view);
    }

    /**
     * Returns itself as the footer, since it wraps the inflated content.
     */
    public View getFooterView() {
        return this;
    }

    @Override
    public void onPull() {
        loadingText.setText(R.string.loading_more);
    }

    @Override
    public void onLoading() {
        loadingText.setText(R.string.loading_more);
    }

    @Override
    public void onFailed() {
        // Failure shows the loading-more string too, the same as pull and loading.
        loadingText.setText(R.string.loading_more);
    }

    /**
     * Completion keeps whatever text was last set.
     */
    @Override
    public void onComplete() {

    }
}
