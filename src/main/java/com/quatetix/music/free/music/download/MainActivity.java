/*
 * Runs the app's main screen: a ViewPager of four or five fragments driven by a bottom tab bar,
 * with a player bar container shown under every page except the first. onCreate calls bindViews,
 * then initViews, and the order matters because the pager setup uses viewPager and
 * playerBarContainer. The activity also registers as a playback listener and a finish listener. It
 * reads the media type from AppSession to decide whether the radio tab exists, and that choice
 * fixes the page count and the page-to-tab mapping. A persisted flag keeps the player bar hidden
 * until playback first reaches PLAYING. A repeating alarm is re-armed on each tick, and onDestroy
 * unregisters the listeners and clears pending handler callbacks.
 */
package com.quatetix.music.free.music.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.alarm.AlarmManager;
import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.service.NannyService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import app.ads.AdManager;
import app.dialog.UpdateDialog;
import app.finder.FindFragment;
import app.finder.MineFragment;
import app.finder.NavigationFragment;
import app.finder.PlayerFragment;
import app.finder.RadioFragment;
import app.player.PlaybackListeners;
import app.api.AppSession;
import app.util2.AppState;
import app.util2.MainHandler;
import app.util2.Prefs;
import app.util2.SignInHelper;
import app.event.FinishHub;
import app.event.PlaybackHub;

public class MainActivity extends BaseActivity implements FinishHub.FinishListener, PlaybackListeners.PlaybackListener {

    //页面保留
    public static String FM_FRAGMENT_KEY_NAME = "FM_FRAGMENT_KEY";
    /**
     * Each key is used both by putFragment in onSaveInstanceState and by getFragment in
     * restoreStateAndPager, so a renamed key must change in both places or the fragment will not
     * be restored.
     */
    public static String RUN_FRAGMENT_KEY_NAME = "RUN_FRAGMENT_KEY";
    public static String FIND_FRAGMENT_KEY_NAME = "FIND_FRAGMENT_KEY";
    public static String MINE_FRAGMENT_KEY_NAME = "MINE_FRAGMENT_KEY";
    public static String SETTING_FRAGMENT_KEY_NAME = "SETTING_FRAGMENT_KEY";
    /**
     * Paired title and icon views for each tab; setTabSelected toggles their selected state
     * together, so a tab's highlight is the title plus its icon.
     */
    public TextView titleFM;
    public ImageView iconFM;
    public TextView titleRunning;
    public ImageView iconRunning;
    public TextView titleFind;
    public ImageView iconFind;
    public TextView titleMine;
    public ImageView iconMine;

    public TextView titleSetting;
    public ImageView iconSetting;

    public ViewPager viewPager;
    /**
     * Each fragment stays null until it is restored from saved state or until the adapter's
     * getItem first creates it, so any access must null-check.
     */
    public PlayerFragment fmFragment = null;
    public RadioFragment runFragment = null;
    public FindFragment findFragment = null;
    public MineFragment mineFragment = null;
    public NavigationFragment settingFragment = null;
    /**
     * True only when the media type from AppSession is "2"; it decides whether the radio tab is
     * shown, whether the pager has five pages or four, and how tab clicks map to page indices.
     */
    public boolean hasRunningTab = false;
    public LinearLayout playerBarContainer;
    /**
     * Loaded from preferences in bindViews and cleared the first time playback reports PLAYING;
     * while it is true, page changes leave the player bar hidden.
     */
    public boolean firstLoadPlayerShow = true;

    /**
     * 刷新Mine Fragment状态
     */
    public void refreshMineFragment() {
        // mineFragment is null until the pager creates it or it is restored, so this call does
        // nothing before then.
        if (mineFragment != null) {
            mineFragment.setupExtras();
        }
    }

    /**
     * 根据当前播放状态决定是否显示播放条
     */
    public final void updatePlayerBarState() {
        try {
            // The player-bar state is copied to the player fragment in either branch. A
            // NullPointerException, for example when fmFragment has not been created yet in a
            // chain the catch covers, is logged instead of crashing onStart.
            boolean isShowing = App.getInstance().bindVideoPlayer().isPlayerBarShowing();
            if (isShowing) {
                if (fmFragment != null) {
                    fmFragment.setPlayerBarVisible(true);
                }
            } else {
                if (fmFragment != null) {
                    fmFragment.setPlayerBarVisible(false);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void onAfterTabChange() {

    }

    @Override
    public void onSongChanged(Song newSong) {
    }

    @Override
    public void onProgress(int position, int duration) {
    }

    public void onNavigation(View v) {
    }

    @Override
    public void onCrossPromoReady() {
        // A cross-promo becoming ready runs the same hook as a tab change.
        onAfterTabChange();
    }

    public final void setTabSelected(int index) {
        // Every title and icon is cleared first, so exactly one tab is highlighted afterwards; an
        // index outside 0 to 4 leaves all tabs unselected.
        titleFM.setSelected(false);
        titleRunning.setSelected(false);
        titleFind.setSelected(false);
        titleMine.setSelected(false);
        iconFM.setSelected(false);
        iconRunning.setSelected(false);
        iconFind.setSelected(false);
        iconMine.setSelected(false);
        titleSetting.setSelected(false);
        iconSetting.setSelected(false);

        switch (index) {
            case 0:
                titleFM.setSelected(true);
                iconFM.setSelected(true);
                if (fmFragment != null) {
                    // Switching to the player tab refreshes the fragment's play status so it
                    // matches the current playback, if the fragment exists yet.
                    fmFragment.syncPlayStatus();
                }

                break;
            case 1:
                titleRunning.setSelected(true);
                iconRunning.setSelected(true);
                break;
            case 2:
                titleFind.setSelected(true);
                iconFind.setSelected(true);
                break;
            case 3:
                titleMine.setSelected(true);
                iconMine.setSelected(true);
                break;
            case 4:
                titleSetting.setSelected(true);
                iconSetting.setSelected(true);
                break;
        }
    }

    @Override
    public void onPlayStateChanged(String newPath) {
        super.onPlayStateChanged(newPath);
        // newPath must not be null here, since equals is called on it; only the first PLAYING
        // state after install does any work.
        if (newPath.equals("PLAYING")) {
            if (firstLoadPlayerShow) {
                firstLoadPlayerShow = false;
                // Persisting false means bindViews on later launches starts with the player bar
                // visible.
                Prefs.putValue(this, "_FIRST_LOAD_PLAYER_SHOW_", Boolean.FALSE);
                // The bar is made visible at once unless the user is on page 0, where page changes
                // always keep it hidden.
                if (viewPager.getCurrentItem() != 0) {
                    playerBarContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Google sign-in flow
        if (requestCode == 9001) {
            // The sign-in result is taken from the returned intent and handed to the shared
            // SignInHelper, which handles success and failure.
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            SignInHelper.getInstance().onSignInResult(signInResult);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        // The alarm service is started before the listener is set below, and FinishHub
        // registration lets other parts of the app close this activity.
        AlarmManager.startAlarmService(this);
        FinishHub.getInstance().addListener(this);

        // bindViews must come before initViews because the pager setup and its page listener use
        // viewPager, playerBarContainer and the tab views.
        bindViews();
        setupDrawer();
        initViews(savedInstanceState);
        showStartupDialog();

        // NannyService is started with the application context from App.getInstance().
        startService(new Intent(App.getInstance(), NannyService.class));
        // Each alarm tick calls scheduleAlarm again, so the alarm keeps re-arming itself while
        // this listener is set; onDestroy sets it to null.
        AlarmManager.setAlarmListener(new AlarmManager.AlarmListener() {
            @Override
            public void onAlarmTick(Context context, int alarmId) {
                scheduleAlarm();
            }
        });

        //先停再启动
        AlarmManager.stopAlarm(1000);
        // stopAlarm and startAlarm use the same first argument, 1000, so any earlier alarm under
        // that value is stopped before a new one is started.
        scheduleAlarm();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first so no playback or alarm callback reaches the activity while
        // it is being torn down.
        PlaybackListeners.getInstance().removeListener(this);
        AlarmManager.setAlarmListener(null);
        try {
            AppSession.getInstance().reset();
            // A failure in either the session reset or the dispatch is only logged, so the handler
            // cleanup below still runs.
            PlaybackHub.getInstance().dispatchPrevious();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Removing preloadAdRunnable from the shared main handler keeps it from running after
            // the activity is gone; errors here are ignored.
            MainHandler.getInstance().removeCallbacks(preloadAdRunnable);
        } catch (Exception e) {
        }
        try {
            // AdManager.pendingTask is a static field, so it is null-checked before its callbacks
            // are removed from the shared handler.
            if (AdManager.pendingTask != null) {
                MainHandler.getInstance().removeCallbacks(AdManager.pendingTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // The FinishHub listener is removed only after super.onDestroy returns.
        FinishHub.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player bar is attached to playerBarContainer on every resume, including the first
        // one after onCreate.
        attachPlayerBar(playerBarContainer);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only fragments that were created are saved; the null ones are re-created lazily by the
        // adapter after a restore.
        if (fmFragment != null)
            getSupportFragmentManager().putFragment(outState, FM_FRAGMENT_KEY_NAME, fmFragment);
        if (runFragment != null)
            getSupportFragmentManager().putFragment(outState, RUN_FRAGMENT_KEY_NAME, runFragment);
        if (findFragment != null)
            getSupportFragmentManager().putFragment(outState, FIND_FRAGMENT_KEY_NAME, findFragment);
        if (mineFragment != null)
            getSupportFragmentManager().putFragment(outState, MINE_FRAGMENT_KEY_NAME, mineFragment);
        if (settingFragment != null)
            getSupportFragmentManager().putFragment(outState, SETTING_FRAGMENT_KEY_NAME, settingFragment);

        // The fragments are put into outState before super.onSaveInstanceState writes the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the activity becomes visible, the player fragment's bar follows the player's
        // current showing state.
        updatePlayerBarState();
    }

    /**
     * A tab's page index depends on hasRunningTab. With the radio tab, the tabs map to pages 0 to
     * 4 in order. Without it, the finder, library and settings tabs map to pages 1, 2 and 3. For
     * example, library opens page 3 or page 2.
     */
    public final void bindTabClickListeners() throws NullPointerException {

        findViewById(R.id.layoutTitleFM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The player tab is page 0 in both layouts.
                viewPager.setCurrentItem(0);
            }
        });

        findViewById(R.id.layoutRunning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This click target is hidden when hasRunningTab is false, so page 1 is reached
                // here only with the radio tab.
                viewPager.setCurrentItem(1);
            }
        });


        findViewById(R.id.layoutFinder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasRunningTab) {
                    viewPager.setCurrentItem(2);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        findViewById(R.id.layoutLibrary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasRunningTab) {
                    viewPager.setCurrentItem(3);
                } else {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        findViewById(R.id.layoutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasRunningTab) {
                    viewPager.setCurrentItem(4);
                } else {
                    viewPager.setCurrentItem(3);
                }
            }
        });


    }


    /**
     * Each step has its own catch, so a NullPointerException while building the pager still lets
     * the tab click listeners be bound.
     */
    public final void initViews(Bundle savedInstanceState) {
        try {
            restoreStateAndPager(savedInstanceState);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            bindTabClickListeners();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void restoreStateAndPager(Bundle savedInstanceState) throws NullPointerException {
        // On a recreate, the fragment manager returns the instances saved under each key; keys
        // that were not saved leave the field null.
        if (savedInstanceState != null) {
            fmFragment = (PlayerFragment) getSupportFragmentManager().getFragment(savedInstanceState, FM_FRAGMENT_KEY_NAME);
            runFragment = (RadioFragment) getSupportFragmentManager().getFragment(savedInstanceState, RUN_FRAGMENT_KEY_NAME);
            findFragment = (FindFragment) getSupportFragmentManager().getFragment(savedInstanceState, FIND_FRAGMENT_KEY_NAME);
            mineFragment = (MineFragment) getSupportFragmentManager().getFragment(savedInstanceState, MINE_FRAGMENT_KEY_NAME);
            settingFragment = (NavigationFragment) getSupportFragmentManager().getFragment(savedInstanceState, SETTING_FRAGMENT_KEY_NAME);
        }

        String type = AppSession.getInstance().getMediaType();
        // The equals call is made on the result, so getMediaType must not return null here; any
        // value other than "2" hides the radio tab.
        hasRunningTab = type.equals("2");
        if (!hasRunningTab) {
            findViewById(R.id.layoutRunning).setVisibility(View.GONE);
        }


        // The selected page is translated into a tab index, and the player bar's visibility is set
        // from it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    if (hasRunningTab) {
                        switch (position) {
                            case 0:
                                setTabSelected(0);
                                // The player page itself never shows the bottom player bar.
                                playerBarContainer.setVisibility(View.GONE);
                                break;

                            case 1:
                                setTabSelected(1);
                                // The bar is shown on the other pages only after playback has
                                // first reached PLAYING.
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;


                            case 2:
                                setTabSelected(2);
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;

                            case 3:
                                setTabSelected(3);
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 4:
                                setTabSelected(4);
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    } else {
                        // Without the running tab, pages map to tabs shifted by one
                        switch (position) {
                            case 0:
                                setTabSelected(0);
                                playerBarContainer.setVisibility(View.GONE);
                                break;

                            case 1:
                                // Page 1 is the finder page here, so tab index 2 is highlighted.
                                // For example, page 3 highlights the settings tab, index 4.
                                setTabSelected(2);
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;


                            case 2:
                                setTabSelected(3);
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;


                            case 3:
                                setTabSelected(4);
                                if (!firstLoadPlayerShow) {
                                    playerBarContainer.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter copies hasRunningTab now, so its page count and mapping stay fixed even if
        // the activity field changes later.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), hasRunningTab);
        // The adapter keeps its own copy of hasRunningTab, so its page count and page mapping stay
        // fixed even if the activity field changes later.
        viewPager.setAdapter(adapter);
        // A limit of 5 keeps every page alive in both layouts, so fragments are not destroyed
        // while swiping between tabs.
        viewPager.setOffscreenPageLimit(5);

        // The app starts on the finder page, which is page 2 with the radio tab and page 1 without
        // it; both map to tab index 2.
        if (hasRunningTab) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(1);
        }
        // The finder tab is highlighted explicitly to match the start page chosen above.
        setTabSelected(2);
    }

    public final void bindViews() {
        titleFM = findViewById(R.id.titleFM);
        iconFM = findViewById(R.id.iconFM);
        titleRunning = findViewById(R.id.titleRunning);
        iconRunning = findViewById(R.id.iconRunning);
        titleFind = findViewById(R.id.titleFind);
        iconFind = findViewById(R.id.iconFinder);
        titleMine = findViewById(R.id.titleMine);
        iconMine = findViewById(R.id.iconLibrary);
        titleSetting = findViewById(R.id.title_set);
        iconSetting = findViewById(R.id.icon_set);

        viewPager = findViewById(R.id.viewPager);
        playerBarContainer = findViewById(R.id.playerBarContainer);

        // The default of true means a fresh install starts with the player bar hidden until
        // onPlayStateChanged first sees PLAYING.
        firstLoadPlayerShow = Prefs.getBoolean(this, "_FIRST_LOAD_PLAYER_SHOW_", true);
        if (!firstLoadPlayerShow) {
            playerBarContainer.setVisibility(View.VISIBLE);
        } else {
            playerBarContainer.setVisibility(View.GONE);
        }

        // The activity registers for playback callbacks here, and onDestroy unregisters it.
        PlaybackListeners.getInstance().addListener(this);
    }

    public final void setupDrawer() {
    }

    public final void scheduleAlarm() {
        // The same first argument, 1000, is used as in the stopAlarm call in onCreate; 30 * 1000L
        // is 30000 and is passed as a long.
        AlarmManager.startAlarm(this, 1000, 30 * 1000L);
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set once from the constructor argument, so a later change to the activity's
         * hasRunningTab does not alter this adapter.
         */
        public boolean hasRunningTab = false;

        public MainPagerAdapter(FragmentManager fm, boolean hasRunningTab) {
            super(fm);
            this.hasRunningTab = hasRunningTab;
        }

        @Override
        public int getCount() {
            // This count must match the page indices handled in getItem and in the activity's page
            // listener.
            if (hasRunningTab) {
                return 5;
            } else {
                return 4;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created lazily and cached in the activity's fields, so a fragment
            // restored from saved state is returned instead of a new instance.
            if (hasRunningTab) {
                switch (position) {
                    case 0:
                        if (fmFragment == null) {
                            fmFragment = new PlayerFragment();
                        }
                        return fmFragment;

                    case 1:
                        if (runFragment == null) {
                            runFragment = new RadioFragment();
                        }
                        return runFragment;


                    case 2:
                        if (findFragment == null) {
                            findFragment = new FindFragment();
                        }
                        return findFragment;

                    case 3:
                        if (mineFragment == null) {
                            mineFragment = new MineFragment();
                        }
                        return mineFragment;
                    case 4:
                        if (settingFragment == null) {
                            settingFragment = new NavigationFragment();
                        }
                        return settingFragment;
                    // Any unexpected position falls back to the finder fragment, so getItem never
                    // returns null.
                    default:
                        if (findFragment == null) {
                            findFragment = new FindFragment();
                        }
                        return findFragment;
                }
            } else {
                switch (position) {
                    case 0:
                        if (fmFragment == null) {
                            fmFragment = new PlayerFragment();
                        }
                        return fmFragment;


                    case 1:
                        if (findFragment == null) {
                            findFragment = new FindFragment();
                        }
                        return findFragment;


                    case 2:
                        if (mineFragment == null) {
                            mineFragment = new MineFragment();
                        }
                        return mineFragment;
                    case 3:
                        if (settingFragment == null) {
                            settingFragment = new NavigationFragment();
                        }
                        return settingFragment;


                    default:
                        // The four-page layout uses the same finder fallback.
                        if (findFragment == null) {
                            findFragment = new FindFragment();
                        }
                        return findFragment;
                }
            }

        }


    }

    /**
     * Show the start up dialog.
     */
    public final void showStartupDialog() {
        // The dialog appears only when AppState reports upgradeEnabled.
        AppState state = AppState.getInstance();
        // The update dialog is shown at startup only when AppState reports that upgrades are
        // enabled; otherwise nothing is displayed.
        if (state.isUpgradeEnabled()) {
            UpdateDialog dialog = new UpdateDialog(this);
            dialog.show();
        }
    }
}
