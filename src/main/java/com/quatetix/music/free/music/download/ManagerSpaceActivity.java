/*
 * Offers to wipe the app's stored files. Cancel closes the screen. Clear swaps the tip for a
 * deleting view, walks the external app folder and then the internal data folder on an io thread,
 * pauses, and finishes the activity on the main thread. deleteRecursively removes files only and
 * skips any entry named "databases".
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Random;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ManagerSpaceActivity extends AppCompatActivity {

    private LinearLayout tipLayout, deleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_manager_space);

        tipLayout = findViewById(R.id.tipLayout);
        deleteLayout = findViewById(R.id.deleteLayout);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is swapped for the deleting layout first; the deletion itself runs on
                // a background thread, and the screen closes on the UI thread afterwards.
                tipLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                // The Observable only carries a flag; the work is done as a side effect inside
                // map.
                Observable.just(true).map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean b) throws Exception {
                        clearAppData();
                        return b;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Runs on the io scheduler. The external target is the parent of the external cache directory.
     */
    private void clearAppData() {
        // clear the app's external storage folder
        deleteRecursively(getExternalCacheDir().getParentFile());
        // clear internal app data, databases excluded
        deleteRecursively(new File(getApplicationInfo().dataDir));
        try {
            // nextInt(20) gives 0 to 19, so the pause lasts 0 to 1900 ms in steps of 100 ms.
            Thread.sleep(100 * (new Random()).nextInt(20));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file below parent but leaves the directories in place, because only
     * non-directories reach delete. A missing path returns at once.
     */
    private void deleteRecursively(File parent) {
        if (!parent.exists()) {
            return;
        }
        // An entry named "databases", matched case-insensitively at any depth, is skipped along
        // with everything below it.
        if (parent.getName().toLowerCase().equals("databases")) {
            return;
        }
        if (parent.isDirectory()) {
            // the filter is only used to visit each child
            parent.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    deleteRecursively(pathname);
                    return false;
                }
            });
        } else {
            // The result of delete is ignored, so a file that cannot be removed is left without
            // notice.
            parent.delete();
        }
    }
}
