package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quatetix.music.free.music.download.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util2.DisplayUtil;

/**
 * Bottom sheet for the player with four actions (add to muster, share, delete, download) and
 * cancel, reported to a PlayerSheetListener. The constructor stores the listener and then runs the
 * overridden setContentView, which widens the window and wires every row. Each action calls its
 * listener method, when set, and then dismisses; cancel only dismisses. Only the delete and
 * download rows are kept as fields, so setDeleteVisible and setDownloadVisible can hide them after
 * construction; both return the sheet for chaining.
 */
public class MusicPlayerSheet extends BottomSheetDialog {
    /**
     * Each callback runs on the UI thread from a row click, just before the sheet closes.
     */
    public interface PlayerSheetListener {
        void onShare();

        void onDelete();

        void onAddToMuster();

        void onDownload();
    }
    /**
     * Read at click time, so it can be set or replaced after construction; when null, the rows
     * only dismiss.
     */
    public PlayerSheetListener listener=null;
    public LinearLayout deleteLayout;
    public LinearLayout downloadLayout;

    public MusicPlayerSheet(Context context, PlayerSheetListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_music_player_compiler_dialog);
    }

    /**
     * downloadLayout is assigned near the end of setContentView, which the constructor runs; a
     * null row is caught and printed, and the sheet is still returned.
     */
    public MusicPlayerSheet setDownloadVisible(boolean visible){
        try{
            downloadLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same pattern as setDownloadVisible, for the delete row.
     */
    public MusicPlayerSheet setDeleteVisible(boolean visible){
        try{
            deleteLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams l = getWindow().getAttributes();
        // The width equals DisplayUtil.getScreenWidth, and the height wraps the rows.
        l.width = DisplayUtil.getScreenWidth(getContext());
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(l);

        // Add-to-muster and share rows are wired inline without fields, because no setter toggles
        // them.
        findViewById(R.id.layoutAddMuster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onAddToMuster();
                }
                dismiss();
            }
        });

        findViewById(R.id.layoutShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onShare();
                }
                dismiss();

            }
        });

        deleteLayout=findViewById(R.id.layoutDelete);

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onDelete();
                }
                dismiss();
            }
        });

        // Cancel closes the sheet without any listener call.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        downloadLayout=findViewById(R.id.layoutDownload);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onDownload();
                }
                dismiss();
            }
        });
    }
}
