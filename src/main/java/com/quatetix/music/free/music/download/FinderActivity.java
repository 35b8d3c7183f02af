/*
 * Shows one category entry as a song list under a collapsing header and loads it page by page.
 * onCreate binds the views, wires the listeners and then reads the "type" extra and the
 * FindMenuItem left as AppState's payload; if either is missing the screen backs out. loadPage
 * uses the artist request for "singer" and a song-sheet fetch by item id for the other known
 * categories. Each success appends the parsed songs to songList and refreshes the single adapter
 * on the UI thread. Pull-up raises page before loading and a failed load lowers it again, while
 * row and header taps hand songList to the player.
 */
package com.quatetix.music.free.music.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.common.refresh.SimpleBottomView;
import com.quatetix.music.free.music.download.common.refresh.SimpleLoadView;
import com.quatetix.music.free.music.download.common.refresh.SimpleRefreshLayout;
import com.quatetix.music.free.music.download.common.service.DownloadService;
import com.quatetix.music.free.music.download.tool.AppBarStateListener;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;

import app.ui.adapter.SongVideoAdapter;
import app.util2.AppState;
import app.util2.JsonUtil;
import app.music.database.MusicDatabase;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.imageloader.ImageLoader;
import app.util2.model.CategoryItem;
import app.util2.model.FindMenuItem;
import app.media.tools.Dialogs;
import app.media.tools.MediaSharer;
import app.api.ApiClient;
import app.api.AppSession;
import app.api.CommonParams;
import app.api.MusicRepository;

import download.manager.core.Downloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FinderActivity extends BaseActivity {

    //Views
    public AppBarLayout appBarLayout;
    public ImageView blurBackground;
    public ImageView headCover;
    public TextView headTitle;
    public TextView titleView;
    public SimpleRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public FrameLayout loadingLayout;
    public ImageView emptyView;
    public ImageView managerButton;
    public LinearLayout playerBarContainer;
    public FrameLayout coverLayout;

    /**
     * Copied from the "type" extra. It chooses the request in loadPage and the list the manager
     * button opens.
     */
    public String category;
    /**
     * "1" makes the header play videoList and "2" makes it play songList; buildUrl sets "2" for
     * every category it knows.
     */
    public String type = "2";
    /**
     * Taken from AppState's payload. loadPage does nothing while it is null.
     */
    public FindMenuItem menuItem = null;
    /**
     * One-based page counter. onLoadMore raises it before loading and a failed load lowers it
     * again.
     */
    public int page = 1;

    //Adapter
    public SongVideoAdapter adapter = null;

    //Collections
    public ArrayList<Song> songList = null;
    public ArrayList<Video> videoList = null;

    //Flags
    public boolean playFromList = false;

    public void onBackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finder);
        // Order matters: setupListeners attaches to the fields findViews fills, and initFromIntent
        // sets view text and starts loading, which needs the refresh layout already configured.
        findViews();
        setupListeners();
        initFromIntent();
    }

    public void onGlobalSearch(View view) {
        startActivity(new Intent(this, SearchActivity.class));
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null pointer here is only logged, so resuming still finishes.
        try {
            attachPlayerBar(playerBarContainer);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void initFromIntent() {
        try {
            // FinderListActivity.openFinder fills this extra. An empty or missing value closes the
            // screen before any request.
            category = getIntent().getStringExtra("type");
            if(TextUtils.isEmpty(category)) {
                onBackPressed();
                return;
            }

            // The payload is shared state set just before this activity starts. A payload of
            // another type throws ClassCastException, which the catch below turns into finish().
            menuItem = (FindMenuItem)AppState.getInstance().getPayload();
            if(menuItem == null) {
                onBackPressed();
                return;
            }

            titleView.setText(menuItem.getTitle());
            headTitle.setText(menuItem.getTitle());

            loadPage();

            ImageLoader.loadCentered(this, menuItem.getCover(), headCover);
            ImageLoader.loadImage(this, menuItem.getCover(), blurBackground);
        } catch (ClassCastException e) {
            finish();
        }
    }

    public final void loadPage() {
        if(menuItem == null) {
            return;
        }

        if(category.equals("singer")) {
            // Artist request keyed by the URL-encoded title rather than an id, plus the page and
            // the shared query parameters.
            String url = "http://api.musicserver.example/Publicapi/getArtistData" + "?" +
                    "name=" + encodeQueryValue(menuItem.getTitle()) + "&" +
                    "page=" + page + "&" +
                    CommonParams.buildQueryString(App.getInstance());

            ApiClient.fetchUrlWithErrorCallback(url, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(final String response) {
                    // The result callback may arrive off the main thread, so all view and list
                    // work is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingLayout.setVisibility(View.GONE);

                                // The list is created once and then only grows, so pages build up:
                                // a first page of 20 songs and a second of 20 give 40 rows.
                                if(songList == null) songList = new ArrayList<>();
                                JSONArray array = new JSONArray(response);
                                songList.addAll(JsonUtil.parseSongs(array));
                                updateSongAdapter(songList);

                                // This runs only after parsing succeeds. If the JSON throws, the
                                // exception is just logged and this call is skipped.
                                refreshLayout.finishLoadMore();

                                // Once the user has started playback from a row, the player gets
                                // the grown list again, so newly loaded songs are part of the
                                // queue.
                                if(playFromList) {
                                    App.getInstance().initPlayerManager().setPlaylist(songList);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the loading overlay is hidden. The rows already shown stay. A
                            // failed pull-up ends its loading state and takes back its page, so the
                            // next pull asks for that page again.
                            loadingLayout.setVisibility(View.GONE);
                            if(refreshLayout.isLoadingMore()) page--;
                            refreshLayout.finishLoadMore();
                        }
                    });
                }
            });
        } else {
            // The built url only tells whether the type is known; the request itself goes by the item id
            String url = buildUrl();
            // An empty result means the category matched no branch in buildUrl. The empty image is
            // shown and no request is made.
            if(TextUtils.isEmpty(url)) {
                emptyView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                return;
            }

            // Same page counter as the artist branch; success and failure are handled the same way
            // as there.
            ApiClient.fetchSongSheet(this, menuItem.getId(), page, 150, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(final String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingLayout.setVisibility(View.GONE);

                                // Appends to the same list as the artist branch, so the adapter
                                // and the player keep one growing list.
                                if(songList == null) songList = new ArrayList<>();
                                JSONArray array = new JSONArray(response);
                                songList.addAll(JsonUtil.parseSongs(array));
                                updateSongAdapter(songList);

                                refreshLayout.finishLoadMore();

                                if(playFromList) {
                                    App.getInstance().initPlayerManager().setPlaylist(songList);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            // Same page rollback as the artist branch: only a failed pull-up gives
                            // its page back.
                            if(refreshLayout.isLoadingMore()) page--;
                            refreshLayout.finishLoadMore();
                        }
                    });
                }
            });
        }
    }

    /**
     * String.valueOf turns a null title into the text "null" before encoding. Spaces become '+',
     * so "A B" gives "A+B". UTF-8 is always supported, so the fallback only returns the raw text.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Returns "" for any category outside the four listed. Every matched branch also sets type to
     * "2", so this call affects the header's play mode.
     */
    public final String buildUrl() {
        String url = "";

        try {
            if(category.equals("top")) {
                //排行榜
                type = "2";
                url = "http://api.musicserver.example/Publicapi/getTopData" + "?" +
                        "id=" + menuItem.getId() + "&" +
                        "page=" + page + "&" +
                        CommonParams.buildQueryString(this);
            } else if(category.equals("mv_mus")) {
                type = "2";
                url = "http://api.musicserver.example/Publicapi/getMusData" + "?" +
                        "id=" + menuItem.getId() + "&" +
                        "page=" + page + "&" +
                        CommonParams.buildQueryString(this);
            } else if(category.equals("mv_sheet")) {
                type = "2";
                url = "http://api.musicserver.example/Publicapi/getMusSheetData" + "?" +
                        "id=" + menuItem.getId() + "&" +
                        "page=" + page + "&" +
                        CommonParams.buildQueryString(this);
            } else if(category.equals("mv_global")) {
                type = "2";
                url = "http://api.musicserver.example/Publicapi/getGlobalListData" + "?" +
                        "id=" + menuItem.getId() + "&" +
                        "page=" + page + "&" +
                        CommonParams.buildQueryString(this);
            }

            // Escapes spaces in the finished URL; on an empty string it has no effect.
            url = url.replace(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public final void setupListeners() {
        // Header tap plays from the first item. Type "1" stops the music timer and plays
        // videoList; type "2" stops the video timer and plays songList.
        this.findViewById(R.id.layoutPlayerHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type.equals("1")) {
                    try {
                        TimerHub.getInstance().dispatchMusicTimerStop();
                        // When AppState's cancelled flag is set, a "previous" event is sent before
                        // the new playlist is loaded.
                        if(AppState.getInstance().isCancelled())
                            PlaybackHub.getInstance().dispatchPrevious();

                        App.getInstance().bindVideoPlayer().setPlayList(videoList);
                        App.getInstance().bindVideoPlayer().playSpecifiedItem(0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if(type.equals("2")) {
                    try {
                        TimerHub.getInstance().dispatchVideoTimerStop();
                        if(AppState.getInstance().isCancelled())
                            PlaybackHub.getInstance().dispatchPrevious();

                        App.getInstance().initPlayerManager().setPlaylist(songList);
                        App.getInstance().initPlayerManager().playItem(0);

                        // Only the song branch clears the cancelled flag after starting playback.
                        AppState.getInstance().setCancelled(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The empty listeners make the overlays clickable, so they take taps meant for the list
        // beneath them.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Dummy clicker
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Dummy clicker
            }
        });

        // Cross-fades as the header collapses: the toolbar title gains exactly the opacity the
        // cover loses. With progress -0.3, the title's alpha is 0.3 and the cover's is 0.7.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
            }

            @Override
            public void onScrollProgress(float progress) {
                if(titleView != null) {
                    titleView.setAlpha(Math.abs(progress));
                }
                if(coverLayout != null) {
                    coverLayout.setAlpha(1 - Math.abs(progress));
                }
            }
        });

        // The button is hidden at setup, but its handler below stays attached.
        managerButton.setVisibility(View.GONE);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;

                // For "singer" the list handed over depends on type; every other category hands
                // over videoList. The list goes through AppState and only a kind label goes in the
                // intent.
                if(category.equals("singer")) {
                    if(type.equals("1")) {
                        if(videoList == null) return;
                        intent = new Intent(FinderActivity.this, ManagerActivity.class);
                        AppState.getInstance().setVideos(videoList);
                        intent.putExtra("type", "video");
                    } else if(type.equals("2")) {
                        if(songList == null) return;
                        intent = new Intent(FinderActivity.this, ManagerActivity.class);
                        AppState.getInstance().setRecentSongs(songList);
                        intent.putExtra("type", "music");
                    }
                } else {
                    if(videoList == null) return;
                    intent = new Intent(FinderActivity.this, ManagerActivity.class);
                    AppState.getInstance().setVideos(videoList);
                    intent.putExtra("type", "video");
                }

                intent.putExtra("from", "finder");
                startActivity(intent);
                overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            }
        });

        // Only pull-up is enabled, so onRefresh is never expected to do work.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // A pull is ignored while a load is already marked as running. Otherwise page
                // rises before the request: if page 3 fails it drops back to 2, and the next pull
                // asks for 3 again.
                if(refreshLayout.isLoadingMore()) return;
                page++;
                loadPage();
            }
        });
    }

    public final void findViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        blurBackground = findViewById(R.id.blurBackground);
        headCover = findViewById(R.id.headCover);
        headTitle = findViewById(R.id.headTitle);
        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        loadingLayout = findViewById(R.id.layoutLoading);
        emptyView = findViewById(R.id.layoutEmpty);
        refreshLayout = findViewById(R.id.simpleRefreshLayout);
        managerButton = findViewById(R.id.manager);
        playerBarContainer = findViewById(R.id.playerBarContainer);
        coverLayout = findViewById(R.id.layoutCover);
    }

    /**
     * The first call builds the adapter, its listener and the layout manager. Later calls only
     * pass the list through setSongs, and that list is the same songList object that keeps
     * growing.
     */
    public final void updateSongAdapter(ArrayList<Song> songs) throws NullPointerException {
        if(adapter == null) {
            adapter = new SongVideoAdapter(this, songs);
            adapter.setListener(new SongVideoAdapter.SongVideoListener() {

                @Override
                public void onItemClick(final int position, final Song song, final Video video) {
                    try {
                        TimerHub.getInstance().dispatchVideoTimerStop();
                        if(AppState.getInstance().isCancelled())
                            PlaybackHub.getInstance().dispatchPrevious();

                        // Makes later page loads also push the grown list to the player.
                        playFromList = true;

                        // The list captured here is the one given on the first call, which is
                        // songList itself, so it already contains later pages.
                        App.getInstance().initPlayerManager().setPlaylist(songs);
                        App.getInstance().initPlayerManager().playItem(position);

                        AppState.getInstance().setCancelled(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMenuClick(final int position, final Song song, Video video) {
                    try {
                        // The second flag passed tells the dialog whether the session's media type
                        // is "2".
                        Dialogs.showSongOptionsDialog(FinderActivity.this, false, AppSession.getInstance().getMediaType().equals("2"), new Dialogs.SongOptionsCallback() {

                            @Override
                            public void onNewMuster() {
                                Dialogs.showDefaultInputDialog(FinderActivity.this, "2", false, null);
                            }

                            @Override
                            public void onResult(CategoryItem item) {
                                // Adds the song to the chosen song list in the local database and
                                // announces which list changed.
                                MusicDatabase.getInstance(getApplicationContext()).addSongToMenu(song, item.getId());
                                SongStateHub.getInstance().dispatchMusterChanged(item.getId());
                            }

                            @Override
                            public void onShare() {
                                MediaSharer.shareSong(FinderActivity.this, song);
                            }

                            @Override
                            public void onError() {
                                try {
                                    // The onError option queues a download. Only when no
                                    // downloaded copy with this song id exists does it start
                                    // DownloadService, insert a download row with "0" and "0",
                                    // start Downloader on the song URL and announce the change.
                                    MusicRepository.checkDownloaded(FinderActivity.this.getApplicationContext(), song.getId(), new MusicRepository.BooleanCallback() {

                                        @Override
                                        public void onResult(boolean exists) {
                                            if(!exists) {
                                                startService(new Intent(FinderActivity.this, DownloadService.class));
                                                MusicDatabase.getInstance(getApplicationContext()).insertDownload(song, "0", "0");
                                                Downloader.start(song.getUrl());
                                                SongStateHub.getInstance().dispatchDownloadsChanged();
                                            }
                                        }
                                    });
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onDelete() {}
                        });
                    } catch (WindowManager.BadTokenException | SecurityException e) {
                        // Showing the dialog can fail with a bad window token or a security error;
                        // both lead to the overlay-permission prompt.
                        onOverlayPermissionNeeded();
                    }
                }
            });
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSongs(songs);
        }
    }


}
