/*
 * Shows a dialog that cannot be cancelled and whose single button opens the system screen for
 * drawing over other apps for this package, then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quatetix.music.free.music.download.R;
import app.util2.DisplayUtil;

/**
 * The constructor applies the layout through the overridden setContentView, which also wires the
 * button.
 */
public class PermissionDialog extends Dialog {

    @Override
    public void setContentView(int layoutResID) {

        // Must come before the content is set, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(layoutResID);

        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        // Only the width is changed, to 90% of the screen; the height keeps the value already in
        // the window attributes.
        lp.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setAttributes(lp);

        // With both calls, the back key and outside touches do not close it; only the button does.
        setCancelable(false);

        setCanceledOnTouchOutside(false);

        findViewById(R.id.buttonSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The "package:" URI points the settings screen at this app's own entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                    getContext().startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }

                dismiss();
            }
        });

    }

    public PermissionDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_permission_dialog);
    }

}
