/*
 * Lets the user choose a sleep-timer length: an off row, four preset rows or a typed minute count.
 * The choice is applied to SleepTimerManager only when the positive button is pressed. The
 * constructor's setContentView builds the window, wires every row and button to onClick, attaches
 * the text watcher and then calls showCurrentTag to reflect the stored minutes. Row clicks and
 * typing only update selectedMode and the check marks, and dismiss detaches the watcher before
 * closing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.quatetix.music.free.music.download.R;

import app.util2.DisplayUtil;
import app.util2.timer.SleepTimerManager;

public class TimerDialog extends Dialog implements View.OnClickListener {

    /**
     * 0 = off, 1..4 = 10/20/30/60 minutes, 5 = typed value. showCurrentTag sets it from the stored
     * minutes, so confirming without choosing a row keeps the timer as it is.
     */
    private int selectedMode = 0;

    private EditText minuteInput;

    /**
     * Check marks for the off row and the four preset rows; onClick hides all of them before
     * showing one, so a click leaves exactly one visible.
     */
    private ImageView notOpenTag;
    private ImageView firstTag;
    private ImageView secondTag;
    private ImageView thirdTag;
    private ImageView fourthTag;

    /**
     * Field initializers such as timeWatcher run after super(context) returns and before this
     * body, so the overridden setContentView can already attach the watcher.
     */
    public TimerDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_timer_dialog);
    }

    private TextWatcher timeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                //限制最大值
                int min = Integer.parseInt(s.toString());

                // Out-of-range input is rewritten, which calls this method again with the clamped
                // text: typing 900 sets "720", the nested call parses 720 and sets mode 5; typing
                // 0 or a negative number becomes "1".
                if(min <= 0) {
                    minuteInput.setText(1 + "");
                }
                else if (min > 720) {
                    minuteInput.setText(720 + "");
                }
                selectedMode = 5;
            }
            catch (Exception e) {
                // Empty or non-numeric text, such as a lone minus sign, lands here and leaves
                // selectedMode as it was; if that is 5, applyTimer later fails to parse the same
                // text.
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void dismiss() {
       // A null minuteInput is caught here so that dismissing still reaches super.dismiss.
       try{
           minuteInput.removeTextChangedListener(timeWatcher);
       }
       catch (NullPointerException e) {
           e.printStackTrace();
       }
       super.dismiss();
    }

    private void hideAllTags() {
        notOpenTag.setVisibility(View.GONE);
        firstTag.setVisibility(View.GONE);
        secondTag.setVisibility(View.GONE);
        thirdTag.setVisibility(View.GONE);
        fourthTag.setVisibility(View.GONE);
    }

    /**
     * Marks the row that matches the stored minutes. Any other non-zero value, e.g. 45, is written
     * into the field, and the watcher then sets selectedMode to 5. With 0, selectedMode keeps its
     * initial 0.
     */
    private void showCurrentTag(){
        int minute = SleepTimerManager.getInstance(getContext().getApplicationContext()).getTimerMinutes();
        if(minute == 0){
            notOpenTag.setVisibility(View.VISIBLE);
        }
        else if(minute == 10){
            firstTag.setVisibility(View.VISIBLE);
            selectedMode = 1;
        }
        else if(minute == 20){
            secondTag.setVisibility(View.VISIBLE);
            selectedMode = 2;
        }
        else if(minute == 30) {
            thirdTag.setVisibility(View.VISIBLE);
            selectedMode = 3;
        }
        else if(minute == 60){
            fourthTag.setVisibility(View.VISIBLE);
            selectedMode = 4;
        }
        else {
            minuteInput.setText(minute + "");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The no-title feature must be requested before content is added to the window, so it
        // comes before super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.90f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
        findViewById(R.id.layoutNotOpen).setOnClickListener(this);
        findViewById(R.id.layoutMinuteFirst).setOnClickListener(this);
        findViewById(R.id.layoutMinuteSecond).setOnClickListener(this);
        findViewById(R.id.layoutMinuteThird).setOnClickListener(this);
        findViewById(R.id.layoutMinuteFourth).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
        findViewById(R.id.positive).setOnClickListener(this);
        notOpenTag = findViewById(R.id.tagNotOpen);
        firstTag = findViewById(R.id.tagFirst);
        secondTag = findViewById(R.id.tagSecond);
        thirdTag = findViewById(R.id.tagThird);
        fourthTag = findViewById(R.id.tagFourth);
        minuteInput = findViewById(R.id.editText);
        // The watcher is attached before showCurrentTag, so writing a non-preset stored value into
        // the field also selects mode 5.
        minuteInput.addTextChangedListener(timeWatcher);
        //显示当前状态
        showCurrentTag();
    }

    /**
     * Maps selectedMode to minutes (0, 10, 20, 30, 60 or the typed value), then either clears and
     * cancels the timer or stores and starts it. An unparsable field in mode 5 throws before the
     * manager is touched.
     */
    private void applyTimer() throws NumberFormatException{
        int time = 0;
        switch (selectedMode) {
            case 0 :
                time = 0;
                break;
            case 1:
                time = 10;
                break;
            case 2:
                time = 20;
                break;
            case 3:
                time = 30;
                break;
            case 4:
                time = 60;
                break;
            case 5:
                time = Integer.parseInt(minuteInput.getText().toString());
                break;
        }
        // Zero covers the off row and any mode outside 0..5, since the switch has no default and
        // time keeps its initial 0.
        if(time <= 0) {
            SleepTimerManager.getInstance(getContext().getApplicationContext()).setTimerMinutes(0);
            SleepTimerManager.getInstance(getContext().getApplicationContext()).cancelTimer();
        }
        else {
            SleepTimerManager.getInstance(getContext().getApplicationContext()).setTimerMinutes(time);
            SleepTimerManager.getInstance(getContext().getApplicationContext()).startTimer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negative:
                dismiss();
                break;
            case R.id.positive:
                // A NumberFormatException from applyTimer is only logged; the dialog still closes,
                // leaving the timer as it was.
                try{
                    applyTimer();
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            // Row clicks only record the choice and move the check mark; the typed text stays, and
            // any later parsable edit switches the mode back to 5.
            case R.id.layoutNotOpen:
                selectedMode = 0;
                hideAllTags();
                notOpenTag.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutMinuteFirst:
                selectedMode = 1;
                hideAllTags();
                firstTag.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutMinuteSecond:
                selectedMode = 2;
                hideAllTags();
                secondTag.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutMinuteThird:
                selectedMode = 3;
                hideAllTags();
                thirdTag.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutMinuteFourth:
                selectedMode = 4;
                hideAllTags();
                fourthTag.setVisibility(View.VISIBLE);
                break;
        }
    }
}
