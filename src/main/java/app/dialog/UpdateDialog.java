/*
 * Shows a centered update prompt at 90% of the screen width. The cancel and negative controls
 * simply dismiss it, while the active button opens the store page for this app's own package name,
 * sets AdManager.skipNextAd and then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.quatetix.music.free.music.download.R;

import app.ads.AdManager;
import app.util2.AppInfo;
import app.util2.DisplayUtil;

public class UpdateDialog extends Dialog {

    public UpdateDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_update_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);
        params.gravity = Gravity.CENTER ;
        window.setAttributes(params);
        // Width and gravity are applied through the window attributes after the content is set,
        // and the window background is made transparent so only the layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.openStorePage(getContext(), getContext().getPackageName());
                // The shared static flag is set only on this path, not when the prompt is closed
                // through cancel or negative.
                AdManager.skipNextAd = true;
                dismiss();
            }
        });
    }
}
