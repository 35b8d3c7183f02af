/*
 * Shows local videos in four tabs of LocalVideoFragment pages and plays a chosen video in an
 * overlay VideoView on the same screen. The activity registers with VideoHub in onCreate and
 * unregisters in onDestroy. VideoHub's play event calls onPlayVideo, which shows the overlay,
 * loads the path, attaches a fresh MediaController and starts playback. Completion, a playback
 * error or onVideoBack each hide the overlay and its controller again. Each of the four tab
 * fragments is created once and cached in a field.
 */
package com.quatetix.music.free.music.download;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.google.android.material.tabs.TabLayout;

import app.event.VideoHub;
import app.finder.LocalVideoFragment;

public class LocalVideoActivity extends BaseActivity implements VideoHub.VideoListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public RelativeLayout videoLayout;
    public VideoView videoView;
    public TextView titleView;
    public LinearLayout playerBar;

    /**
     * Each fragment field starts null, is filled the first time the pager asks for its page, and
     * is reused after that.
     */
    public LocalVideoFragment allVideosFragment = null;
    public LocalVideoFragment under10Fragment = null;
    public LocalVideoFragment between10And30Fragment = null;
    public LocalVideoFragment over30Fragment = null;

    /**
     * Replaced with a new controller on each onPlayVideo call and hidden by hideVideoPlayer; it is
     * null until the first video plays.
     */
    public MediaController mediaController = null;

    public final void setupPager() {

        viewPager.setAdapter(new VideoPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        // With four pages, a limit of 4 keeps every page's fragment alive once it is created.
        viewPager.setOffscreenPageLimit(4);
    }

    public final void bindViews() {

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        videoLayout = findViewById(R.id.layoutVideo);
        videoView = findViewById(R.id.videoView);
        titleView = findViewById(R.id.videoTitle);
        playerBar = findViewById(R.id.playerBarContainer);
    }

    @Override
    public void onPlayVideo(Video video) {
        // If a view is missing or video is null, the NullPointerException is caught, the overlay
        // is hidden if it exists, and the trace is printed.
        try {
            videoLayout.setVisibility(View.VISIBLE);
            titleView.setText(video.getTitle());

            videoView.setVideoPath(video.getPath());

            // A new controller for each video, so the field holds the one attached to the current
            // VideoView.
            mediaController = new MediaController(this);

            videoView.setMediaController(mediaController);
            // Playback is requested right away, and the prepared listener below starts the
            // MediaPlayer again once it is ready.
            videoView.start();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoFinished(LocalVideoActivity.this);
                }
            });

            // Returning false marks the error as unhandled, and MediaPlayer then also calls the
            // completion listener, so hideVideoPlayer can run twice; the second run only sets the
            // same visibility and hides the controller again.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onVideoFinished(LocalVideoActivity.this);
                    return false;
                }
            });
        } catch (NullPointerException e) {

            if(videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }

            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and then the controller; if anything throws, the catch hides the overlay
     * again when it exists, so a failure while hiding the controller still leaves the overlay
     * gone.
     */
    public final void hideVideoPlayer() {

        try {
            videoLayout.setVisibility(View.GONE);

            if(mediaController != null) {
                mediaController.hide();
            }
        } catch (Exception e) {

            if(videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }

            e.printStackTrace();
        }
    }

    /**
     * Static bridge used by the MediaPlayer listeners to hide the player on the given activity.
     */
    public static void onVideoFinished(LocalVideoActivity activity) {

        activity.hideVideoPlayer();
    }

    public void onBackButton(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);

        // The listener is added before the views are bound; the catch in onPlayVideo covers a call
        // made while the views are still null.
        VideoHub.getInstance().addListener(this);

        bindViews();

        setupPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the addListener in onCreate, so VideoHub stops calling this activity.
        VideoHub.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        attachPlayerBar(playerBar);
    }

    /**
     * Sets the overlay to GONE directly, then calls hideVideoPlayer, which also hides the
     * controller.
     */
    public void onVideoBack(View v) {

        try {
            videoLayout.setVisibility(View.GONE);
            hideVideoPlayer();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions 0 to 3 map to LocalVideoFragment.newInstance with the same number as the position,
     * cached in the four fields; any other position falls back to page 0's fragment.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0: {
                    if(allVideosFragment == null) {
                        allVideosFragment = LocalVideoFragment.newInstance(0);
                    }

                    return allVideosFragment;
                }

                case 1: {
                    if(under10Fragment == null) {
                        under10Fragment = LocalVideoFragment.newInstance(1);
                    }

                    return under10Fragment;
                }

                case 2: {
                    if(between10And30Fragment == null) {
                        between10And30Fragment = LocalVideoFragment.newInstance(2);
                    }

                    return between10And30Fragment;
                }

                case 3: {
                    if(over30Fragment == null) {
                        over30Fragment = LocalVideoFragment.newInstance(3);
                    }

                    return over30Fragment;
                }

                default: {
                    if(allVideosFragment == null) {
                        allVideosFragment = LocalVideoFragment.newInstance(0);
                    }

                    return allVideosFragment;
                }
            }
        }

        @Override
        public int getCount() {
            // Must match the four cases in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Tab labels follow the same order as getItem, and setupWithViewPager reads them to
            // label the tabs.
            switch (position) {

                case 0: {
                    return LocalVideoActivity.this.getString(R.string.localVideoAll);
                }

                case 1: {
                    return LocalVideoActivity.this.getString(R.string.localVideo10);
                }

                case 2: {
                    return LocalVideoActivity.this.getString(R.string.localVideo1030);
                }

                case 3: {
                    return LocalVideoActivity.this.getString(R.string.localVideo30);
                }

                default: {
                    return LocalVideoActivity.this.getString(R.string.localVideoAll);
                }
            }
        }
    }

    /**
     * Static accessors for the cached fragments; each setter returns the value it assigns.
     */
    public static LocalVideoFragment getAllVideosFragment(LocalVideoActivity activity) {
        return activity.allVideosFragment;
    }

    public static LocalVideoFragment setAllVideosFragment(LocalVideoActivity activity, LocalVideoFragment fragment) {

        return activity.allVideosFragment = fragment;
    }

    public static LocalVideoFragment getUnder10Fragment(LocalVideoActivity activity) {
        return activity.under10Fragment;
    }

    public static LocalVideoFragment setUnder10Fragment(LocalVideoActivity activity, LocalVideoFragment fragment) {

        return activity.under10Fragment = fragment;
    }

    public static LocalVideoFragment getBetween10And30Fragment(LocalVideoActivity activity) {
        return activity.between10And30Fragment;
    }

    public static LocalVideoFragment setBetween10And30Fragment(LocalVideoActivity activity, LocalVideoFragment fragment) {

        return activity.between10And30Fragment = fragment;
    }

    public static LocalVideoFragment getOver30Fragment(LocalVideoActivity activity) {
        return activity.over30Fragment;
    }

    public static LocalVideoFragment setOver30Fragment(LocalVideoActivity activity, LocalVideoFragment fragment) {

        return activity.over30Fragment = fragment;
    }
}
