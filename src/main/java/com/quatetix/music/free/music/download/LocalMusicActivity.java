/*
 * Lists the device's local music in four tabs of a ViewPager and keeps the four page fragments in
 * fields so that events can reach them. On create it binds the views, then either builds the pager
 * at once or, when the launching intent carries a "from" extra, first queries songs on an IO
 * thread, stores them in AppState and only then builds the pager. The activity stays registered
 * with SongHub for its whole life, and position events from SongHub make the cached fragments
 * reload. On destroy it cancels any pending query, clears the songs and favorite songs held in
 * AppState and unregisters.
 */
package com.quatetix.music.free.music.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.google.android.material.tabs.TabLayout;

import app.event.SongHub;
import app.finder.LocalFolderFragment;
import app.finder.LocalMusicFragment;
import app.media.tools.MediaLoader;
import app.util2.AppState;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LocalMusicActivity extends BaseActivity implements SongHub.SongListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public LinearLayout playerBar;

    /**
     * Holds the pending song query so that onDestroy can cancel it; it is null until a query
     * starts and again after destroy.
     */
    public Disposable loadDisposable = null;

    /**
     * Each fragment field starts null and is filled the first time the pager asks for its page;
     * onPositionChanged skips any field that is still null.
     */
    public LocalMusicFragment allFragment = null;
    public LocalFolderFragment artistFragment = null;
    public LocalFolderFragment albumFragment = null;
    public LocalFolderFragment folderFragment = null;

    /**
     * The result replaces the song list in AppState before refreshPager runs, so the pager's
     * fragments are created only after that list is in place.
     */
    public final void loadLocalSongs() {

        // Queries the local songs off the main thread, then builds the pager with them.
        loadDisposable = Observable.just(Boolean.TRUE)
                .map(new Function<Boolean, ArrayList<Song>>() {
                    @Override
                    public ArrayList<Song> apply(Boolean aBoolean) throws Exception {
                        // aBoolean is always the TRUE emitted by Observable.just, so the query is
                        // always made with its filter flag set.
                        return MediaLoader.querySongsWithFilter(App.getInstance(), aBoolean);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Song>>() {
                    @Override
                    public void accept(ArrayList<Song> songs) throws Exception {
                        // A NullPointerException or IllegalStateException in this block is printed
                        // and swallowed, and any step after the one that threw is skipped; for
                        // example, a failing setSongs means the pager is never built.
                        try {
                            AppState.getInstance().setSongs(songs);

                            refreshPager(LocalMusicActivity.this);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With a "from" extra, the pager waits for the asynchronous song query; without it, the pager
     * is built straight away and no query is made.
     */
    public final void initContent() {

        Intent intent = getIntent();

        if(intent != null && intent.hasExtra("from")) {
            loadLocalSongs();
        }
        else {
            setupPager();
        }
    }

    /**
     * Called from initContent or after the query finishes; each call sets a fresh adapter, but
     * getItem returns the fragments already cached in fields rather than new ones.
     */
    public final void setupPager() {

        viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        // With four pages, a limit of 4 keeps every page's fragment alive once it is created, so
        // switching tabs does not tear pages down.
        viewPager.setOffscreenPageLimit(4);
    }

    public void onBackButton(View view) {

        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);

        bindViews();

        initContent();

        SongHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {

        // Disposing here stops the consumer from writing AppState songs or building the pager for
        // an activity that is being destroyed.
        if(loadDisposable != null) {
            if (!loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
            loadDisposable = null;
        }

        // Both lists held by the AppState singleton are set to null when this screen ends,
        // including the favorite songs, which this class never sets.
        AppState.getInstance().setFavoriteSongs(null);
        AppState.getInstance().setSongs(null);

        // Matches the addListener in onCreate, so SongHub no longer calls back into this activity.
        SongHub.getInstance().removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The player bar container is handed to attachPlayerBar on every resume, not just once on
        // create.
        attachPlayerBar(playerBar);
    }

    @Override
    public void onSongsDeleted(int from, ArrayList<Song> songs) {

    }

    @Override
    public void onSongDeleted(Song song) {

    }

    @Override
    public void onVideoDeleted(Video video) {

    }

    @Override
    public void onLocalMusicRescanned() {

    }

    public final void bindViews() {

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        playerBar = findViewById(R.id.playerBarContainer);
    }

    /**
     * A currentPos of -1 reloads all four fragments; 0 reloads all but artistFragment, 1 all but
     * albumFragment, and 2 all but folderFragment; any other value does nothing. For example,
     * currentPos 1 reloads allFragment, artistFragment and folderFragment. A fragment whose page
     * has not been created yet is skipped.
     */
    @Override
    public void onPositionChanged(int currentPos) {

        if(currentPos == -1) {
            if(allFragment != null) {
                allFragment.reloadSongs();
            }

            if(artistFragment != null) {
                artistFragment.reload();
            }

            if(albumFragment != null) {
                albumFragment.reload();
            }

            if(folderFragment != null) {
                folderFragment.reload();
            }
        }

        else if(currentPos == 0) {
            if(allFragment != null) {
                allFragment.reloadSongs();
            }

            if(albumFragment != null) {
                albumFragment.reload();
            }

            if(folderFragment != null) {
                folderFragment.reload();
            }
        }
        else if(currentPos == 1) {
            if(allFragment != null) {
                allFragment.reloadSongs();
            }

            if(artistFragment != null) {
                artistFragment.reload();
            }

            if(folderFragment != null) {
                folderFragment.reload();
            }
        }
        else if(currentPos == 2) {
            if(allFragment != null) {
                allFragment.reloadSongs();
            }

            if(artistFragment != null) {
                artistFragment.reload();
            }

            if(albumFragment != null) {
                albumFragment.reload();
            }
        }
    }

    /**
     * Serves the four local music pages: page 0 is a LocalMusicFragment and pages 1 to 3 are
     * LocalFolderFragment instances built with arguments 0, 1 and 2, each cached in the activity's
     * fields.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0: {
                    // Creating a fragment only when its field is null means a fresh adapter from
                    // setupPager hands back the same fragment object instead of a new one.
                    if(allFragment == null) {
                        allFragment = new LocalMusicFragment();
                    }

                    return allFragment;
                }

                case 1: {
                    if(artistFragment == null) {
                        artistFragment = LocalFolderFragment.newInstance(0);
                    }

                    return artistFragment;
                }

                case 2: {
                    if(albumFragment == null) {
                        albumFragment = LocalFolderFragment.newInstance(1);
                    }

                    return albumFragment;
                }

                case 3: {
                    if(folderFragment == null) {
                        folderFragment = LocalFolderFragment.newInstance(2);
                    }

                    return folderFragment;
                }

                // getCount returns 4, so the pager does not request positions outside 0 to 3; this
                // branch still falls back to the all-songs page.
                default: {
                    if(allFragment == null) {
                        allFragment = new LocalMusicFragment();
                    }

                    return allFragment;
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

            // Titles follow the same position order as getItem, and setupWithViewPager reads them
            // to label the tabs.
            switch (position) {

                case 0: {
                    return LocalMusicActivity.this.getString(R.string.localMusicTitleAll);
                }

                case 1: {
                    return LocalMusicActivity.this.getString(R.string.localMusicTitleArtist);
                }

                case 2: {
                    return LocalMusicActivity.this.getString(R.string.localMusicTitleAlbum);
                }

                case 3: {
                    return LocalMusicActivity.this.getString(R.string.localMusicTitleFolder);
                }

                default: {
                    return LocalMusicActivity.this.getString(R.string.localMusicTitleAll);
                }
            }
        }
    }

    /**
     * Static bridge that lets the query's anonymous consumer rebuild the pager on the given
     * activity.
     */
    public static void refreshPager(LocalMusicActivity activity) {

        activity.setupPager();
    }

    /**
     * Static accessors for the cached fragments; each setter returns the value it has just
     * assigned.
     */
    public static LocalMusicFragment getAllFragment(LocalMusicActivity activity) {
        return activity.allFragment;
    }

    public static LocalMusicFragment setAllFragment(LocalMusicActivity activity, LocalMusicFragment fragment) {

        return activity.allFragment = fragment;
    }

    public static LocalFolderFragment getArtistFragment(LocalMusicActivity activity) {
        return activity.artistFragment;
    }

    public static LocalFolderFragment setArtistFragment(LocalMusicActivity activity, LocalFolderFragment fragment) {

        return activity.artistFragment = fragment;
    }

    public static LocalFolderFragment getAlbumFragment(LocalMusicActivity activity) {
        return activity.albumFragment;
    }

    public static LocalFolderFragment setAlbumFragment(LocalMusicActivity activity, LocalFolderFragment fragment) {

        return activity.albumFragment = fragment;
    }

    public static LocalFolderFragment getFolderFragment(LocalMusicActivity activity) {
        return activity.folderFragment;
    }

    public static LocalFolderFragment setFolderFragment(LocalMusicActivity activity, LocalFolderFragment fragment) {

        return activity.folderFragment = fragment;
    }
}
