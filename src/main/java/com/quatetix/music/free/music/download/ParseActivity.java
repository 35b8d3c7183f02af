/*
 * Shows a five-star rating card and, depending on the choice, either a thank-you sequence or a
 * feedback form. Tapping a star selects it and every star before it, and picking the fifth star
 * plays a wobble animation with a background flash. The positive button explodes the card away
 * and, one second later, starts the thank-you sequence if the rating is 5 or shows the feedback
 * form otherwise; the negative button always leads to the feedback form. The thank-you sequence
 * starts the heart view, swaps the result image, then opens the store page, sets the ad skip flag
 * and finishes. Every delayed step runs on one shared Handler, and onDestroy cancels all of them.
 */
package com.quatetix.music.free.music.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quatetix.music.free.music.download.base.PlainBaseActivity;
import com.quatetix.music.free.music.download.tool.explosionfield.ExplosionField;
import com.quatetix.music.free.music.download.tool.heart.MyHeartView;

import app.ads.AdManager;
import app.util2.AdTracker;
import app.util2.AppInfo;

import java.util.Locale;

public class ParseActivity extends PlainBaseActivity {

    public LinearLayout layoutFeedback;
    public LinearLayout layoutParse;
    public MyHeartView heartView;
    public EditText inputField;
    public ImageView starResultPre;
    public ImageView starResult;
    public ImageView parseBackground;
    /**
     * Stars chosen, from 1 to 5; it stays 0 until a star is tapped, so pressing positive without
     * choosing leads to the feedback form.
     */
    public int rating = 0;
    /**
     * Shared by every delayed step below; onDestroy removes each of their callbacks from it so
     * none fires after the activity is destroyed.
     */
    public Handler handler = new Handler();

    /**
     * Order matters: index i here becomes rating i + 1 in setRating, and playStarAnimation
     * addresses stars 0 to 4 by position.
     */
    public int[] starIds = new int[]{R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5};
    public ImageView[] stars = new ImageView[5];

    /**
     * Posted one second after the card explodes, for the negative button or a positive press with
     * any rating below 5.
     */
    public Runnable feedbackRunnable = new Runnable() {
        @Override
        public void run() {
            if(layoutFeedback != null) layoutFeedback.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs only after a 5-star positive press and schedules the next two steps from its own start;
     * since it is posted 1000 ms after the tap, the result swap lands 3 s and the exit 5 s after
     * the tap.
     */
    public Runnable thanksRunnable = new Runnable() {
        @Override
        public void run() {
            if(starResultPre != null) starResultPre.setVisibility(View.VISIBLE);
            if(heartView != null) heartView.start();
            if(handler != null){
                handler.postDelayed(showResultRunnable,2000);
                handler.postDelayed(exitRunnable,4000);
            }
        }
    };

    public Runnable showResultRunnable = new Runnable() {
        @Override
        public void run() {
            if(starResult != null) starResult.setVisibility(View.VISIBLE);
            if(starResultPre != null) starResultPre.setVisibility(View.GONE);
        }
    };

    /**
     * Last step of the thank-you path; it stops the heart animation first because the activity
     * finishes right after opening the store page.
     */
    public Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if(heartView != null) heartView.stop();

            // Open this app's store page and skip the next ad
            AppInfo.openStorePage(ParseActivity.this,getPackageName());
            AdManager.skipNextAd = true;
            finish();
        }
    };

    /**
     * Must run after setContentView, because every lookup is by id in the inflated layout; it
     * wires the five stars and both buttons.
     */
    public final void initViews() {
        layoutFeedback = findViewById(R.id.layoutFeedback);
        heartView = findViewById(R.id.heartView);
        inputField = findViewById(R.id.editText);

        starResult = findViewById(R.id.starResult);
        starResultPre = findViewById(R.id.starResultPre);

        layoutParse = findViewById(R.id.layoutParse);
        parseBackground = findViewById(R.id.parseBackground);

        for(int i=0;i<5;i++){
            stars[i] = findViewById(starIds[i]);

            // Copied into a final local so each listener keeps its own index instead of reading
            // the loop variable.
            final int position = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRating(position);
                }
            });

        }

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches explode and hide the card the same way; only the step posted one
                // second later differs.
                if(rating == 5){
                    ExplosionField explosionField = ExplosionField.attach(ParseActivity.this);
                    explosionField.explode(layoutParse);
                    layoutParse.setVisibility(View.GONE);

                    handler.postDelayed(thanksRunnable,1000);

                } else {
                    ExplosionField explosionField = ExplosionField.attach(ParseActivity.this);
                    explosionField.explode(layoutParse);
                    layoutParse.setVisibility(View.GONE);

                    handler.postDelayed(feedbackRunnable,1000);
                }
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExplosionField explosionField = ExplosionField.attach(ParseActivity.this);
                explosionField.explode(layoutParse);
                layoutParse.setVisibility(View.GONE);

                handler.postDelayed(feedbackRunnable,1000);
            }
        });
    }

    /**
     * Turns a zero-based star position into the rating and selects that star and all stars to its
     * left. For example, position 2 gives rating 3, with stars 0 to 2 selected and stars 3 and 4
     * cleared. Only the last star (position 4) also plays the celebration animation.
     */
    public final void setRating(final int position) {

        rating = (position + 1);

        for(int i=0;i<stars.length;i++){
            if(i <= position){
                stars[i].setSelected(true);
            } else {
                stars[i].setSelected(false);
            }
        }

        if(position == 4){
            playStarAnimation();
        }
    }

    /**
     * Animates all five stars together for 900 ms with the same three holders. Each star shrinks
     * to 0.8, grows to 1.2, holds, and returns to 1, while its rotation flips between -1.5 and 1.5
     * degrees every tenth of the run before settling at 0.
     */
    public final void playStarAnimation() {

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, 0.8f),
                Keyframe.ofFloat(0.5f, 1.2f),
                Keyframe.ofFloat(0.75f, 1.2f),
                Keyframe.ofFloat(1.0f, 1.0f));

        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, 0.8f),
                Keyframe.ofFloat(0.5f, 1.2f),
                Keyframe.ofFloat(0.75f, 1.2f),
                Keyframe.ofFloat(1.0f, 1.0f));

        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -1.5f),
                Keyframe.ofFloat(0.2f, 1.5f),
                Keyframe.ofFloat(0.3f, -1.5f),
                Keyframe.ofFloat(0.4f, 1.5f),
                Keyframe.ofFloat(0.5f, -1.5f),
                Keyframe.ofFloat(0.6f, 1.5f),
                Keyframe.ofFloat(0.7f, -1.5f),
                Keyframe.ofFloat(0.8f, 1.5f),
                Keyframe.ofFloat(0.9f, -1.5f),
                Keyframe.ofFloat(1.0f, 0f));

        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(stars[0],scaleXHolder,scaleYHolder,rotationHolder);
        animator1.setDuration(900);

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(stars[1],scaleXHolder,scaleYHolder,rotationHolder);
        animator2.setDuration(900);

        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(stars[2],scaleXHolder,scaleYHolder,rotationHolder);
        animator3.setDuration(900);

        ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(stars[3],scaleXHolder,scaleYHolder,rotationHolder);
        animator4.setDuration(900);

        ObjectAnimator animator5 = ObjectAnimator.ofPropertyValuesHolder(stars[4],scaleXHolder,scaleYHolder,rotationHolder);
        animator5.setDuration(900);


        // Alpha runs 0 to 1 to 0, so the background is fully opaque at the midpoint, 600 ms in,
        // and transparent again at the end.
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(parseBackground,View.ALPHA,0,1,0);
        backgroundAnimator.setDuration(1200);



        // The set ends only when its longest child, the 1200 ms background fade, is done, so the
        // background is hidden only after it has faded out.
        final AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(animator2).with(animator3).with(animator4).with(animator5).with(backgroundAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                parseBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                parseBackground.setVisibility(View.VISIBLE);
            }
        });
        set.start();


    }

    /**
     * Has the View parameter of a click handler; it closes the screen without sending anything.
     */
    public void onFinish(View view) {

        finish();
    }

    /**
     * Builds a mailto intent whose body is the typed text followed by the info block from
     * buildFeedbackText; if no app can take it, a short toast is shown instead.
     */
    public void onOK(View view) {

        String toContent = inputField.getText().toString();

        try {

            // The analytics event is logged before the email app is opened.
            AdTracker.logEvent(getApplicationContext(),"侧边栏","反馈点击");

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"+"feedback@support.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackTitle));
            intent.putExtra(Intent.EXTRA_TEXT, toContent + buildFeedbackText());
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,getString(R.string.noEmail),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Assembles the app and device details appended to the feedback mail, with six leading
     * newlines between them and the typed text. A failed version lookup leaves only that line
     * blank, and a failure while building the text returns an empty string.
     */
    public final String buildFeedbackText(){
        String version = "";

        try {
            version = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (Exception e){
            // version stays empty
        }

        String feedbackText = "";
        try {

            feedbackText = "\n\n\n\n\n\n"+
                    "-------------------------------------"+
                    "\n"+getString(R.string.feedbackTip)+"\n" +
                    "-------------------------------------"+
                    "\nApp: "+ getString(R.string.app_name) +"\n" +
                    "App Version: "+version+"\n" +
                    "Model: "+android.os.Build.MODEL+"\n" +
                    "Region: "+Locale.getDefault().getCountry() +"\n" +
                    "Language: "+Locale.getDefault().getLanguage()+"\n" +
                    "OS Type: Android\n" +
                    "OS Version: "+Build.VERSION.RELEASE;
        } catch (Exception e){
            e.printStackTrace();
        }

        return feedbackText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse);

        initViews();
    }

    /**
     * Stops the heart view and cancels all four posted steps, so none of them touches views or
     * calls finish after destruction.
     */
    @Override
    public void onDestroy() {
        if(heartView != null){
            heartView.stop();
        }
        if(handler != null) {
            handler.removeCallbacks(feedbackRunnable);
            handler.removeCallbacks(thanksRunnable);
            handler.removeCallbacks(exitRunnable);
            handler.removeCallbacks(showResultRunnable);
        }
        super.onDestroy();
    }
}
