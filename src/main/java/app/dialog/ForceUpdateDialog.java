package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatetix.music.free.music.download.R;

import app.ads.AdManager;
import app.util2.AppInfo;
import app.util2.DisplayUtil;

/**
 * Non-cancelable dialog asking the user to update, with one button that opens a store page. Unlike
 * the other dialogs, it inflates its layout in onCreate, not in the constructor. So setDescription
 * must be called before the dialog is first shown for its text to appear, while packageName is
 * read only when the button is clicked.
 */
public class ForceUpdateDialog extends Dialog {
    /**
     * Empty until setDescription is called; it is copied into the text view once, in
     * setContentView.
     */
    public String description = "";
    /**
     * Defaults to a fixed package name; override it with setPackageName.
     */
    public String packageName = "com.quatetix.music.free.music.download";

    /**
     * 构造函数
     */
    public ForceUpdateDialog(Context context) {
        super(context);
    }

    public ForceUpdateDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public ForceUpdateDialog setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first show, so the chained setters called before show() have already filled the
        // fields.
        this.setContentView(R.layout.dialog_force_update);
    }


    /**
     * 设置弹窗的试图
     */
    @Override
    public void setContentView(int layoutResID) {
        // The feature request has to precede super.setContentView, which adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(this.getContext()) * 0.9f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps are both disabled, so the positive button is the only way to close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView desc = findViewById(R.id.desc);
        desc.setText(description);

        View positiveButton = findViewById(R.id.positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page, sets AdManager.skipNextAd, then dismisses, in that order.
                AppInfo.openStorePage(ForceUpdateDialog.this.getContext(), packageName);
                AdManager.skipNextAd = true;
                ForceUpdateDialog.this.dismiss();
            }
        });
    }
}
