/*
 * Centered dialog with a text field that returns what the user typed through a
 * StringActionListener. The constructor stores the listener and inflates the layout through the
 * overridden setContentView. That method sizes the window and wires the two buttons. Positive
 * sends the current text to onSelected; negative calls onDismissed with null. Both then dismiss
 * the dialog.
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
import android.widget.EditText;

import com.quatetix.music.free.music.download.R;

import app.util2.DisplayUtil;

public class InputDialog extends Dialog {
    /**
     * Read at click time; when null, both buttons just dismiss.
     */
    public StringActionListener listener = null;
    /**
     * Public so callers can prefill or configure the field after construction.
     */
    public EditText inputField;


    /**
     * 构造函数
     */
    public InputDialog(Context context, StringActionListener listener) {
        super(context);
        this.listener = listener;

        setContentView(R.layout.layout_input_dialog);
    }

    /**
     * 设置弹窗的试图
     */
    @Override
    public void setContentView(int layoutResID) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        // 90% of the screen width, truncated by the cast; a 1080-pixel screen gives about 972
        // pixels.
        l.width = (int) (DisplayUtil.getScreenWidth(this.getContext()) * 0.9f);
        l.gravity = Gravity.CENTER;
        window.setAttributes(l);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inputField = findViewById(R.id.edittext);


        View negative = findViewById(R.id.negative);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissed(null);
                }
                dismiss();
            }
        });
        View positive = findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read at click time, so an empty field yields an empty string,
                    // never null.
                    listener.onSelected(inputField.getText().toString());
                }
                dismiss();
            }
        });
    }
}
