/*
 * Bottom sheet with four item actions (share, trash, add to muster, play next) and a cancel row,
 * each reported to a ShareSheetListener. The constructor stores the listener and then runs the
 * overridden setContentView. That method widens the window to the screen width, finds the rows and
 * wires their clicks. Each action click calls its listener method, when a listener is set, and
 * then dismisses the sheet; cancel only dismisses. setShareVisible and setTrashVisible change rows
 * after construction and return the dialog, so calls can be chained before show().
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quatetix.music.free.music.download.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util2.DisplayUtil;

public class ActionSheetDialog extends BottomSheetDialog {
    /**
     * Each method is called from a row's click handler on the UI thread, just before the sheet
     * dismisses itself.
     */
    public interface ShareSheetListener {
        void onShare();

        void onTrash();

        void onAddToMuster();

        void onNextToPlay();
    }

    /**
     * Read when a row is clicked, so it can be replaced after construction; when null, an action
     * click only dismisses.
     */
    public ShareSheetListener listener = null;
    public LinearLayout trashLayout;
    public LinearLayout shareLayout;
    public LinearLayout nextToPlayLayout;

    public ActionSheetDialog(Context context, ShareSheetListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_item_action_dialog);
    }

    /**
     * shareLayout is found by the setContentView the constructor runs; if the layout has no such
     * row, the NullPointerException is printed and the dialog is still returned for chaining.
     */
    public ActionSheetDialog setShareVisible(boolean visible){
        try{
            shareLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    public ActionSheetDialog setTrashVisible(boolean visible){
        try{
            trashLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The width matches DisplayUtil.getScreenWidth so the sheet spans the screen, and the
        // height wraps the rows.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        nextToPlayLayout = findViewById(R.id.layoutNextToPlay);
        trashLayout = findViewById(R.id.layoutTrash);
        shareLayout = findViewById(R.id.layoutShare);

        // The add-to-muster row keeps no field, because no visibility setter needs it.
        View muster = findViewById(R.id.layoutAddMuster);
        muster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddToMuster();
                }

                dismiss();
            }
        });

        nextToPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextToPlay();
                }
                dismiss();
            }
        });


        trashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrash();
                }
                dismiss();
            }
        });


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
                dismiss();
            }
        });

        // Cancel dismisses without notifying the listener.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
