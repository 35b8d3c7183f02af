/*
 * Presents a full-width bottom sheet of video actions (add to muster, share, timing off, delete)
 * and reports the chosen one to a VideoOptionsListener. The constructor stores the listener before
 * calling setContentView, which looks up the rows and wires their clicks. Callers may then hide
 * rows through the chainable setters. Each action row calls the listener only when one was given
 * and dismisses the sheet either way, and cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.quatetix.music.free.music.download.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util2.DisplayUtil;

public class VideoOptionsDialog extends BottomSheetDialog {
    /**
     * May be null; the sheet then still closes on any row tap without reporting anything.
     */
    private VideoOptionsListener listener = null;
    private LinearLayout addMusterLayout;
    private LinearLayout timingOffLayout;
    private LinearLayout deleteLayout;

    public VideoOptionsDialog(@NonNull Context context, VideoOptionsListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_video_compiler_dialog);
    }

    /**
     * Each setter returns this so calls can be chained after construction, and a null row
     * reference is logged rather than thrown. Share and cancel have no setter and stay as the
     * layout defines them.
     */
    public VideoOptionsDialog setDeleteVisible(boolean state) {
        try{
            deleteLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    public VideoOptionsDialog setAddMusterVisible(boolean state) {
        try{
            addMusterLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    public VideoOptionsDialog setTimingOffVisible(boolean state) {
        try{
            timingOffLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The sheet spans the full screen width and wraps its content height.
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        addMusterLayout = findViewById(R.id.layoutAddMuster);
        // The row fields are kept because the visibility setters need them; share and cancel are
        // wired inline and not stored.
        addMusterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAddToMuster();
                }
                dismiss();
            }
        });

        findViewById(R.id.layoutShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onShare();
                }
                dismiss();
            }
        });

        timingOffLayout = findViewById(R.id.layoutTimingOff);
        timingOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onTimingOff();
                }
                dismiss();
            }
        });

        deleteLayout = findViewById(R.id.layoutDelete);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDelete();
                }
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Callback for the four action rows; the matching method runs once per tap, just before the
     * sheet dismisses.
     */
    public interface VideoOptionsListener {
        void onAddToMuster();

        void onDelete();

        void onTimingOff();

        void onShare();
    }
}
