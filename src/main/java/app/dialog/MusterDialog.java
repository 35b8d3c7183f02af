package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.quatetix.music.free.music.download.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util2.DisplayUtil;

/**
 * Bottom sheet with a single delete action and a cancel row for a muster. The constructor stores
 * the MusterListener and inflates the layout through the overridden setContentView. That method
 * sets the window to the screen width with wrapped height and wires both rows. Delete calls
 * onDelete, when a listener is set, and then dismisses; cancel only dismisses.
 */
public class MusterDialog extends BottomSheetDialog {
    public interface MusterListener{
        void onDelete();
    }
    /**
     * Read at click time; when null, delete only closes the sheet.
     */
    public MusterListener listener=null;

    public MusterDialog(Context context, MusterListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_muster_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams l = getWindow().getAttributes();
        l.width = DisplayUtil.getScreenWidth(getContext());
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(l);

        findViewById(R.id.layoutDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onDelete();
                }
                dismiss();
            }
        });

        // Cancel dismisses without calling the listener.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
