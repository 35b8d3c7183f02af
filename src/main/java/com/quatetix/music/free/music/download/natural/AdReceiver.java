/*
 * Handles the Play Store install-referrer broadcast. It saves the referrer string, or the whole
 * extras bundle as JSON when no referrer extra is present. It then forwards the intent to Google
 * Analytics' campaign receiver and passes the value to the ad tracker and bundle helpers.
 */
package com.quatetix.music.free.music.download.natural;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import app.util2.AdTracker;
import app.util.bundle.BundleUtils;
import app.media.tools.PreferenceStore;

public class AdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast with no action makes getAction() return null, which throws here. The
            // catch below prints it and ignores the broadcast.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = "";
                if (intent.hasExtra("referrer")) {
                    referrer = intent.getStringExtra("referrer");
                    PreferenceStore.getInstance(context).putString("install_referrer", referrer);
                } else {
                    referrer = BundleUtils.bundleToJson(intent.getExtras());
                    PreferenceStore.getInstance(context).putString("install_referrer", referrer);
                }
                new CampaignTrackingReceiver().onReceive(context, intent);
                AdTracker.saveReferrer(context,"install_referrer",referrer);
                BundleUtils.initInstallReferrer(context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
