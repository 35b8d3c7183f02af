// Stand-in for Google Analytics' CampaignTrackingReceiver: the referrer is only logged.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing referrer is logged as the text "null"; the library's receiver hands the
        // referrer on for campaign attribution instead of logging it.
        Log.i("GoogleAnalytics", "campaign " + intent.getStringExtra("referrer"));
    }
}
