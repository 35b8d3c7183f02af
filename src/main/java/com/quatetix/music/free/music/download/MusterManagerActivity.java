/*
 * onCreate inflates the muster manager layout, runs initViews, then calls setAdsEnabled(false);
 * the back button handler only calls onBackPressed.
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.view.View;

import com.quatetix.music.free.music.download.base.BaseActivity;

public class MusterManagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_muster_manager);

        initViews();

        setAdsEnabled(false);
    }

    public void onBackButton(View view) {
        onBackPressed();
    }

    public final void initViews() {
    }
}
