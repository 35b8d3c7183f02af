/*
 * Lets the user pick one of seven themes from a row of tappable layouts, each with a check tag,
 * above a ViewPager of preview images. currentTheme holds the choice as a 1-based number loaded
 * from Prefs at start, while pages are 0-based, so theme n maps to page n - 1. Tapping a layout
 * moves the tag and the page together, and the confirm button saves the number, dispatches an
 * update through UpdateHub and closes the screen.
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatetix.music.free.music.download.base.BaseActivity;

import app.util2.Prefs;
import app.event.UpdateHub;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index i holds the preview for theme i + 1, and the array length sets the page count.
     */
    public int[] previewImages = {
            R.mipmap.theme_first_preview,
            R.mipmap.theme_second_preview,
            R.mipmap.theme_third_preview,
            R.mipmap.theme_fourth_preview,
            R.mipmap.theme_fifth_preview,
            R.mipmap.theme_sixth_preview,
            R.mipmap.theme_seventh_preview
    };
    /**
     * A number outside 1 to 7 matches no tag, so every tag stays hidden.
     */
    public int currentTheme = 1;

    public ImageView tagTheme1;
    public ImageView tagTheme2;
    public ImageView tagTheme3;
    public ImageView tagTheme4;
    public ImageView tagTheme5;
    public ImageView tagTheme6;
    public ImageView tagTheme7;
    public ViewPager viewPager;
    /**
     * Made visible in onCreate only when the player bar is showing.
     */
    public View placeView;

    /**
     * Must run before the other setup steps, which use the tags and pager found here; the activity
     * itself handles clicks on the seven layouts and the confirm button.
     */
    public final void bindViews() {
        tagTheme1 = findViewById(R.id.tag_theme_1);
        tagTheme2 = findViewById(R.id.tag_theme_2);
        tagTheme3 = findViewById(R.id.tag_theme_3);
        tagTheme4 = findViewById(R.id.tag_theme_4);
        tagTheme5 = findViewById(R.id.tag_theme_5);
        tagTheme6 = findViewById(R.id.tag_theme_6);
        tagTheme7 = findViewById(R.id.tag_theme_7);
        viewPager = findViewById(R.id.viewpager);
        findViewById(R.id.layoutTheme_1).setOnClickListener(this);
        findViewById(R.id.layoutTheme_2).setOnClickListener(this);
        findViewById(R.id.layoutTheme_3).setOnClickListener(this);
        findViewById(R.id.layoutTheme_4).setOnClickListener(this);
        findViewById(R.id.layoutTheme_5).setOnClickListener(this);
        findViewById(R.id.layoutTheme_6).setOnClickListener(this);
        findViewById(R.id.layoutTheme_7).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        placeView = findViewById(R.id.placeView);
    }

    public final void loadThemeIndex() {
        // With nothing saved yet theme 2 is selected, so its tag shows and the pager opens on page
        // 1.
        currentTheme = Prefs.getInt(this, "_tag_theme_index_", 2);
    }

    /**
     * Called before currentTheme changes so the old theme's tag is hidden; a number outside 1 to 7
     * matches no case and changes nothing.
     */
    public final void hideCurrentTag() {
        switch (currentTheme) {
            case 1:
                tagTheme1.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tagTheme2.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tagTheme3.setVisibility(View.INVISIBLE);
                break;
            case 4:
                tagTheme4.setVisibility(View.INVISIBLE);
                break;
            case 5:
                tagTheme5.setVisibility(View.INVISIBLE);
                break;
            case 6:
                tagTheme6.setVisibility(View.INVISIBLE);
                break;
            case 7:
                tagTheme7.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public final void showCurrentTag() {
        switch (currentTheme) {
            case 1:
                tagTheme1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tagTheme2.setVisibility(View.VISIBLE);
                break;
            case 3:
                tagTheme3.setVisibility(View.VISIBLE);
                break;
            case 4:
                tagTheme4.setVisibility(View.VISIBLE);
                break;
            case 5:
                tagTheme5.setVisibility(View.VISIBLE);
                break;
            case 6:
                tagTheme6.setVisibility(View.VISIBLE);
                break;
            case 7:
                tagTheme7.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void setupViewPager() {
        ThemeAdapter adapter = new ThemeAdapter();
        viewPager.setAdapter(adapter);
        showCurrentTag();
        // Jumps without animation; a saved theme 3, for example, opens page 2.
        viewPager.setCurrentItem(currentTheme - 1, false);
    }

    public void onBackButton(View view) {
        onBackPressed();
    }

    public final void confirmTheme() {
        // The preference is written only here, so leaving with back without confirming keeps the
        // earlier theme.
        Prefs.putValue(this, "_tag_theme_index_", currentTheme);
        UpdateHub.getInstance().dispatchUpdate();

        onBackPressed();
    }

    /**
     * Keeps one tag visible by hiding the old one before switching the number.
     */
    public final void selectTheme(int index) {
        hideCurrentTag();
        currentTheme = index;
        showCurrentTag();
    }

    @Override
    public void onClick(View v) {
        // Only these taps change currentTheme; swiping the pager moves the preview alone, since no
        // page listener is set.
        switch (v.getId()) {
            case R.id.confirm:
                confirmTheme();
                break;
            case R.id.layoutTheme_1:
                selectTheme(1);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.layoutTheme_2:
                selectTheme(2);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.layoutTheme_3:
                selectTheme(3);
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.layoutTheme_4:
                selectTheme(4);
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.layoutTheme_5:
                selectTheme(5);
                viewPager.setCurrentItem(4, false);
                break;
            case R.id.layoutTheme_6:
                selectTheme(6);
                viewPager.setCurrentItem(5, false);
                break;
            case R.id.layoutTheme_7:
                selectTheme(7);
                viewPager.setCurrentItem(6, false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        bindViews();
        loadThemeIndex();
        setupViewPager();

        try {
            // Any exception from the player binding is printed and placeView stays hidden.
            if (App.getInstance().bindVideoPlayer().isPlayerBarShowing()) {
                placeView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ImageView per page on demand; because instantiateItem returns the view itself as
     * the page key, isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class ThemeAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return previewImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ThemeActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(previewImages[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
