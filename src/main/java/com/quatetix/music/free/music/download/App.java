/*
 * Application object that starts the app's shared services once per process and tracks whether any
 * activity is on screen. onCreate stores the instance for getInstance, then connects the
 * PlayerClient, binds the video player service, configures the download engine and starts
 * analytics. Last, it registers a lifecycle tracker. initPlayerManager and bindVideoPlayer call
 * connect or bindService on every call before returning their singleton, and EqualizerActivity
 * uses them as getters. When the tracker's count of visible activities falls to zero, ads are
 * turned off and video is paused. Memory callbacks are passed on to Glide.
 */
package com.quatetix.music.free.music.download;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import androidx.multidex.MultiDex;
import com.bumptech.glide.Glide;

import app.ads.AdManager;
import app.player.PlayerClient;
import app.analytics.AnalyticsManager;

import com.quatetix.music.free.music.download.player.video.VideoPlayerBinder;

import download.manager.core.DownloadConfig;
import download.manager.core.Downloader;

import java.io.File;

public class App extends MultiDexApplication implements ComponentCallbacks2 {

    public boolean secondAdPending = false;
    public static App sInstance;
    /**
     * Counts started activities minus stopped ones. Only ForegroundTracker changes it.
     */
    public int activityCount = 0;

    @Override
    public void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        // Installing in attachBaseContext loads the secondary dex files before onCreate or any
        // class from them runs.
        MultiDex.install(this);
    }

    /**
     * connect runs on every call, not only the first, and then the same singleton is returned.
     */
    public PlayerClient initPlayerManager() {
        PlayerClient.getInstance().connect(this);
        return PlayerClient.getInstance();
    }

    public VideoPlayerBinder bindVideoPlayer() {
        VideoPlayerBinder.getInstance().bindService(this);
        return VideoPlayerBinder.getInstance();
    }

    /**
     * Any exception during setup is printed and swallowed, so app start continues even without a
     * working downloader.
     */
    public final void initDownloader() {
        try {
            DownloadConfig.Builder config = new DownloadConfig.Builder();

            // Downloads go to a folder under "music" on the external storage root.
            config.setDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "music/" + "AuroraDownload");

            // The download engine runs at most 3 tasks at once, retries 10 times, and uses a
            // connect timeout value of 25000.
            config.setTaskCount(3);
            config.setRetryCount(10);
            config.setDebug(false);
            config.setConnectTimeout(25000);
            Downloader.init(config.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this line has run.
        sInstance = this;
        initPlayerManager();
        bindVideoPlayer();
        initDownloader();
        new AnalyticsManager().initAll(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // A NullPointerException from Glide is printed rather than passed on, so a memory
            // callback cannot crash the app.
            Glide.with(this).onLowMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Glide.with(this).onTrimMemory(level);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * As an inner class, the tracker updates the enclosing App's activityCount directly.
     */
    public class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only then are ads
            // disabled and video paused. The <= also covers a count that has dropped below zero.
            if (activityCount <= 0) {
                try {
                    AdManager.adsEnabled = false;
                    bindVideoPlayer().pauseHomeAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    }
}
