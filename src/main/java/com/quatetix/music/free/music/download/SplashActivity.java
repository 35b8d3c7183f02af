/*
 * Runs the launch screen: it records open, retention and daily-active events, starts loading an ad
 * chosen by whether this is the first launch, and waits for two separate conditions before opening
 * MainActivity. The permission check sets permissionsGranted and the switch request in
 * loadRemoteConfig sets configLoaded; each path then calls checkAndScheduleJump, which schedules
 * jumpRunnable only once both flags are true. A forced-update answer instead clears configLoaded
 * and shows ForceUpdateDialog, so that path does not open the main screen. All delayed work goes
 * through the shared handler, and onDestroy cancels a pending jump.
 */
package com.quatetix.music.free.music.download;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatetix.music.free.music.download.base.PlainBaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.AdManager;
import app.media.tools.PreferenceStore;
import app.api.ApiClient;
import app.api.AppSession;
import app.dialog.ForceUpdateDialog;
import app.util.bundle.BundleUtils;
import app.util2.AdTracker;
import app.util2.AppState;
import app.util2.Logger;
import app.util2.Prefs;
import app.music.database.MusicDbMigrator;
import app.event.FinishHub;
import app.util2.model.CategoryInfo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends PlainBaseActivity {

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * every runnable posted here, including the jump and the forced-update dialog, runs on the
     * main looper.
     */
    public Handler handler = new Handler();

    /**
     * Guards the combined check of the two readiness flags in checkAndScheduleJump.
     */
    public final Object lock = new Object();
    /**
     * Set by requestStoragePermissions or onRequestPermissionsResult; one of the two conditions
     * for leaving the splash.
     */
    public boolean permissionsGranted = false;
    /**
     * Set by the switch callback on success, parse failure or error, and cleared again when a
     * forced update is required.
     */
    public boolean configLoaded = false;
    /**
     * Read from Prefs in onCreate; when true, ad review is switched on whatever the server sends.
     */
    public boolean isDownloadTest = false;

    /**
     * Final step of the splash: when the ad source is "1" it logs the ad_user event at most once
     * per calendar day, then opens MainActivity with the custom transition and finishes so back
     * does not return here.
     */
    public Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {

            String mAdSource = BundleUtils.getAdSource(App.getInstance());
            if (mAdSource.equals("1")) {
                String mLastOpenDate = PreferenceStore.getInstance(App.getInstance()).getString("active_user", null);
                // The stored value is the day as yyyy-MM-dd in the default time zone, so a second
                // open on the same day compares equal and logs nothing, while any other day string
                // logs again and overwrites it.
                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String mNowTime = mDateFormat.format(System.currentTimeMillis());

                if (mLastOpenDate == null) {
                    // 首次open
                    PreferenceStore.getInstance(App.getInstance()).putString("active_user", mNowTime);
                    AdTracker.logEventValue(App.getInstance(), "ad_user", "活跃用户");
                } else {
                    // 判断open时间
                    if (!mNowTime.equals(mLastOpenDate)) {
                        // 另一天open
                        PreferenceStore.getInstance(App.getInstance()).putString("active_user", mNowTime);
                        AdTracker.logEventValue(App.getInstance(), "ad_user", "活跃用户");
                    }
                }
            }

            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            finish();
        }
    };

    // Moves on to the main screen once both permissions and remote config are done
    public final void checkAndScheduleJump() {
        // Both flags are read under the lock and a jump is scheduled only when each is true; any
        // earlier pending jump is removed first, so repeated calls restart the 2500 ms wait
        // instead of queuing two starts of MainActivity.
        synchronized (lock) {
            if (permissionsGranted && configLoaded) {
                if (handler != null) {
                    handler.removeCallbacks(jumpRunnable);
                    handler.postDelayed(jumpRunnable, 2500);
                }
            }
        }
    }

    /**
     * Stores the first-open time on the first call; later calls log one-time retention events
     * chosen by the hours elapsed since then, and each event's flag is set after logging so it
     * fires at most once.
     */
    public final void trackRetentionEvents() {
        long mTime = PreferenceStore.getInstance(App.getInstance()).getLong("openData");
        if (mTime == 0) {
            PreferenceStore.getInstance(App.getInstance()).putLong("openData", System.currentTimeMillis());
        } else {
            // Hours since the first open
            int time = (int) ((System.currentTimeMillis() - mTime) / 1000 / 60 / 60);
            // Integer division truncates, so 30.9 hours counts as 30; both bounds are strict, so
            // the first window covers 25 to 47 hours and the second, bounded by 24 * 7 = 168 and
            // 48 * 4 = 192, covers 169 to 191 hours.
            if (time > 24 && time < 48) {
                // 次留
                if (!PreferenceStore.getInstance(App.getInstance()).getBooleanOrDefault("secd_daily_user", false)) {
                    FirebaseAnalytics.getInstance(App.getInstance()).logEvent("secd_daily_user", null);
                    PreferenceStore.getInstance(App.getInstance()).putBoolean("secd_daily_user", true);
                }
            } else if (time > 24 * 7 && time < 48 * 4) {
                if (!PreferenceStore.getInstance(App.getInstance()).getBooleanOrDefault("sevd_daily_user", false)) {
                    FirebaseAnalytics.getInstance(App.getInstance()).logEvent("sevd_daily_user", null);
                    PreferenceStore.getInstance(App.getInstance()).putBoolean("sevd_daily_user", true);
                }
            }
        }
    }

    /**
     * Waits 1000 ms on the handler, reports stats, then requests the switch JSON; the callback
     * copies each switch into AppState or AppSession, where only the exact string "1" turns a
     * switch on, and then either releases the splash or shows the forced update.
     */
    public final void loadRemoteConfig() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.reportStats(getApplicationContext());
                    ApiClient.fetchSwitches(getApplicationContext(), new ApiClient.ResultCallback() {
                        @Override public void onSuccess(String json) {
                            try {
                                JSONObject jObj = new JSONObject(json);
                                AppSession.getInstance().setMediaType(jObj.optString("media_type"));
                                AppState.getInstance().setPowerModeEnabled("1".equals(jObj.optString("power_saving")));
                                AppState.getInstance().setYoutubeEnabled("1".equals(jObj.optString("youtube")));
                                AppState.getInstance().setUpgradeEnabled("1".equals(jObj.optString("upgrade")));
                                AppState.getInstance().setAdReview("1".equals(jObj.optString("ad_review")));
                                // Applied after the server value so the test preference takes
                                // precedence.
                                if (isDownloadTest) AppState.getInstance().setAdReview(true);

                                int forcedUpdate = jObj.optInt("forced_up");
                                // When forced_up is 1, cross-promotion data is stored and
                                // announced only if cross_type is also 1; desc and pkg are read
                                // before posting so the dialog receives them on the main thread.
                                if (forcedUpdate == 1) {
                                    int crossType = jObj.optInt("cross_type");
                                    if (crossType == 1) {
                                        String crossData = jObj.optString("crossData");
                                        CategoryInfo categoryInfo = new CategoryInfo(crossData);
                                        AppState.getInstance().setCrossPromo(categoryInfo);
                                        FinishHub.getInstance().dispatchCrossPromoReady();
                                    }
                                    final String desc = jObj.optString("forced_desc");
                                    final String pkg = jObj.optString("forced_package");
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The database backup runs before the dialog appears,
                                            // and configLoaded is cleared so a later
                                            // checkAndScheduleJump call, such as one from a
                                            // permission result, cannot open the main screen
                                            // behind the dialog.
                                            MusicDbMigrator.backupDatabase(SplashActivity.this);
                                            configLoaded = false;
                                            ForceUpdateDialog dialog = new ForceUpdateDialog(SplashActivity.this);
                                            dialog.setPackageName(pkg);
                                            dialog.setDescription(desc);
                                            dialog.show();
                                        }
                                    });
                                } else {
                                    configLoaded = true;
                                    checkAndScheduleJump();
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON is handled like a finished config, so the
                                // splash still moves on.
                                configLoaded = true;
                                checkAndScheduleJump();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed request also counts as loaded, so a network error alone
                            // does not hold the user on the splash.
                            configLoaded = true;
                            checkAndScheduleJump();
                        }
                    });
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * If all three permissions are already granted the permission condition is met at once;
     * otherwise the system dialog is shown with request code 1001 and onRequestPermissionsResult
     * meets the condition later.
     */
    public final void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = true;
            checkAndScheduleJump();
        } else {
            ActivityCompat.requestPermissions(SplashActivity.this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            }, 1001);
        }
    }

    /**
     * The "open" flag defaults to true, so the event is logged on the first run and the flag is
     * then stored as false; any exception from the preferences is ignored.
     */
    public final void recordAppOpen() {
        try {
            boolean mResult = Prefs.getBoolean(SplashActivity.this, "open", true);
            if (mResult) {
                Prefs.putValue(SplashActivity.this, "open", Boolean.FALSE);
                AdTracker.logEvent(getApplicationContext(), "启动次数----去除重复");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        isDownloadTest = Prefs.getBoolean(App.getInstance(), "_download_test_", false);
        if (isDownloadTest) {
            Logger.logError("loadADs-open");
        }

        // The permission check can already set permissionsGranted here, but the jump still waits
        // for the config, which loadRemoteConfig starts last with its own 1000 ms delay.
        requestStoragePermissions();

        recordAppOpen();

        trackRetentionEvents();

        // A zero timestamp means no earlier launch: the first launch loads the first ad and leaves
        // secondAdPending false, while later launches load the second ad and set it true; each
        // load is skipped when that ad is already ready.
        long first = PreferenceStore.getInstance(this).getLong("Frist_open_sys");
        if (first == 0) {
            PreferenceStore.getInstance(this).putLong("Frist_open_sys", System.currentTimeMillis());
            if (!AdManager.isFirstAdReady()) {
                AdManager.loadFirstAd(App.getInstance());
            }
            App.getInstance().secondAdPending = false;
        } else {
            if (!AdManager.isSecondAdReady()) {
                AdManager.loadSecondAd(App.getInstance());
            }
            App.getInstance().secondAdPending = true;
        }

        loadRemoteConfig();
    }

    @Override
    public void onDestroy() {
        try {
            // Removes a pending jump so MainActivity is not started after the splash has been
            // destroyed.
            handler.removeCallbacks(jumpRunnable);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Neither the request code nor the grant results are inspected, so granting and denying
        // both let the jump proceed once the config is loaded.
        permissionsGranted = true;
        checkAndScheduleJump();
    }
}
