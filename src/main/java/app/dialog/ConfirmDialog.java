/*
 * Centered dialog showing a message with confirm and cancel buttons, reporting the click to a
 * StringActionListener. The constructor stores the listener and inflates the layout through the
 * overridden setContentView. That method strips the title, sizes the window and finds the three
 * views. setMessage fills the text afterwards and returns the dialog for chaining. Either button
 * calls the listener, when set, with a null argument and then dismisses.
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
import android.widget.TextView;

import com.quatetix.music.free.music.download.R;

import app.util2.DisplayUtil;

public class ConfirmDialog extends Dialog {
    public TextView messageView;
    public TextView confirmView;
    public TextView cancelView;

    /**
     * Read at click time, so it can be swapped after construction; when null, the buttons only
     * dismiss.
     */
    public StringActionListener listener = null;


    /**
     * 构造函数
     */
    public ConfirmDialog(Context context, StringActionListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_confirm_dialog);
    }

    /**
     * messageView exists once the constructor has run; a missing view is caught and printed, and
     * the dialog is still returned.
     */
    public ConfirmDialog setMessage(String msg) {
        try {
            messageView.setText(msg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return this;
    }



    /**
     * 设置弹窗的试图
     */
    @Override
    public void setContentView(int layoutResID) {
        // The title feature must be requested before super.setContentView adds content, since
        // Android rejects feature requests after that.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 90% of the screen, with the fraction dropped by the cast, so a 1080-pixel
        // screen gives about 972 pixels.
        params.width = (int) (DisplayUtil.getScreenWidth(this.getContext()) * 0.9f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The transparent window background lets the layout's own background show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        messageView = findViewById(R.id.msg);
        confirmView = findViewById(R.id.confirm);
        cancelView = findViewById(R.id.cancel);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissed(null);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(null);
                }
                dismiss();
            }
        });
    }
}
