/*
 * Runs a rescan of external storage for music and shows its progress. onCreate registers the
 * screen with ScanNotifier, binds the views and calls startScan, which launches a ScanTask on a
 * new single-thread executor and starts the spinning sector image. The task's callbacks then drive
 * the screen: progress, song count and current folder are posted to the UI thread as small
 * Runnables, each scanned file goes to MediaScanner, and a finish or stop resets the button and
 * the animation. The scanning flag is set by startScan and cleared by those last two callbacks,
 * and it decides whether the single button stops or restarts.
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.music.free.music.download.base.BaseActivity;

import app.event.SongHub;
import app.scan.MediaScanner;
import app.scan.ScanNotifier;
import app.scan.ScanTask;

import java.io.File;
import java.util.concurrent.Executors;

public class RescanActivity extends BaseActivity implements ScanNotifier.ScanListener {

    /**
     * Rebuilt on every scan by startSectorRotation; the view holds it until clearAnimation.
     */
    public RotateAnimation rotateAnimation = null;
    public TextView progressView = null;
    public TextView routeView = null;
    public TextView resultView = null;
    public TextView cancelButton = null;
    public ImageView sectorImage = null;
    /**
     * The task currently walking storage. It is replaced on each startScan and set to null
     * whenever it is cancelled here.
     */
    public ScanTask scanTask = null;
    /**
     * True from a successful startScan until onScanFinished or onScanStopped runs.
     */
    public boolean scanning = false;

    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The same button works as stop while a scan runs and as restart otherwise. While
            // scanning it only cancels; the scanning flag is cleared later by onScanStopped or
            // onScanFinished. If scanning is set but no task exists, the click does nothing.
            if (scanning) {
                if (scanTask != null) {
                    scanTask.cancel(true);
                    scanTask = null;
                    return;
                }
                return;
            }
            // Blanks the percentage, folder and count first, so the figures from the last run
            // don't stay on screen while the new scan warms up.
            progressView.setText(String.format(getString(R.string.scanning_progress), "0%"));
            routeView.setText(String.format(getString(R.string.scanning_route), ""));
            resultView.setText("0");
            startScan();
        }

    }

    /**
     * Carries a raw progress value from the scan callback onto the UI thread.
     */
    public class ProgressUpdater implements Runnable {
        private final int num;

        public ProgressUpdater(int progress) {
            this.num = progress;
        }

        @Override
        public void run() {
            try {
                // Scale the raw value down and hold below 100% until the scan completes.
                int i = this.num / 4;
                // For example, a raw value of 260 shows 65%, and anything from 396 up shows 99%.
                // Only onScanFinished writes 100%.
                if (i > 99) {
                    i = 99;
                }
                progressView.setText(String.format(getString(R.string.scanning_progress), i + "%"));
            } catch (NullPointerException e) {
                // A view absent from the layout leads only to a logged error, not a crash.
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the running song count that the scan reports.
     */
    public class ResultUpdater implements Runnable {
        private final int num;

        public ResultUpdater(int count) {
            this.num = count;
        }

        @Override
        public void run() {
            try {
                resultView.setText(num + "");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the folder the scan is in, inserted into the route string.
     */
    public class RouteUpdater implements Runnable {
        private final String route;

        public RouteUpdater(String route) {
            this.route = route;
        }

        @Override
        public void run() {
            try {
                routeView.setText(String.format(getString(R.string.scanning_route), this.route));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Must run after setContentView and before setupCancelListener and startScan, which
     * dereference these fields.
     */
    public final void bindViews() {
        sectorImage = findViewById(R.id.scan_sector);
        progressView = findViewById(R.id.scan_progress);
        routeView = findViewById(R.id.scan_route);
        resultView = findViewById(R.id.scan_result);
        cancelButton = findViewById(R.id.scan_cancel);
    }

    public final void setupCancelListener() {
        cancelButton.setOnClickListener(new CancelClickListener());
    }

    public final void startScan() {
        progressView.setText(String.format(getString(R.string.scanning_progress), "0%"));
        // Without mounted storage no task
        // starts and scanning stays false, so the button restarts the scan.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // An earlier task is cancelled and dropped before a new one replaces it.
            if (scanTask != null) {
                scanTask.cancel(true);
                scanTask = null;
            }
            scanTask = new ScanTask();
            // Each scan gets a fresh single-thread executor. The task walks from the external
            // storage root.
            scanTask.executeOnExecutor(Executors.newSingleThreadExecutor(), Environment.getExternalStorageDirectory());
            startSectorRotation();
            cancelButton.setText(R.string.scan_action_stop);
            scanning = true;
            return;
        }
        // The button text becomes the scan action again, which matches the restart path in the
        // click listener.
        showToastText(getString(R.string.scan_no_path));
        cancelButton.setText(R.string.local_scanner);
    }

    public final void startSectorRotation() {
        // The 0.5 pivots, relative to the image, spin it about its own
        // centre. It repeats forever, one turn every 500 ms, until
        // clearAnimation.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        sectorImage.setAnimation(rotateAnimation);
    }

    @Override
    public void onFileScanned(String file) {
        try {
            // Each reported file goes to MediaScanner on its own. Any exception is logged and the
            // callback returns normally.
            MediaScanner.getInstance().scanFiles(getApplicationContext(), new String[]{file}, new String[]{"mime_type"}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFolderScanned(String folder) {
        // The route text is set on the UI thread, because this callback can come from the scanning
        // thread.
        runOnUiThread(new RouteUpdater(folder));
    }

    /**
     * Cancels any running task first, so the scan doesn't keep going after the user leaves the
     * screen.
     */
    public void onCancel(View view) {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_rescan);
        // Paired with removeListener in onDestroy, so the notifier stops calling this screen once
        // it is gone.
        ScanNotifier.getInstance().addListener(this);
        bindViews();
        setAdsEnabled(false);
        setupCancelListener();
        startScan();
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the endless rotation. A failure here is only logged, so the rest of the
            // cleanup still runs.
            sectorImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        ScanNotifier.getInstance().removeListener(this);
        try {
            // Cancels a scan still in progress so it does not outlive the screen.
            if (scanTask != null) {
                scanTask.cancel(true);
                scanTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int progress) {
        runOnUiThread(new ProgressUpdater(progress));
    }

    @Override
    public void onScanFinished() {
        try {
            // Clearing the flag first makes the next button press start a new scan. SongHub then
            // tells other parts of the app that the local music has been rescanned.
            scanning = false;
            sectorImage.clearAnimation();
            cancelButton.setText(R.string.local_scanner);
            progressView.setText(String.format(getString(R.string.scanning_progress), "100%"));
            SongHub.getInstance().dispatchLocalMusicRescanned();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanStopped() {
        // The flag is cleared on the calling thread straight away; only the view changes are
        // posted to the UI thread.
        scanning = false;
        // A missing root reports the stop from the worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sectorImage.clearAnimation();
                cancelButton.setText(R.string.local_scanner);
            }
        });
    }

    @Override
    public void onSongCounted(int count) {
        runOnUiThread(new ResultUpdater(count));
    }

}
