/*
 * Shows one muster, a CategoryItem handed in through the AppState payload, as a collapsing header
 * above a list of its songs or videos. onCreate binds views, wires listeners, reads the muster and
 * its title, then asks MusicRepository for the items by type code: "1" for videos and "2" for
 * songs. Results go through showSongs or showVideos, which build one SongVideoAdapter and
 * afterwards only swap its data, while the first item's cover fills the header. Between onCreate
 * and onDestroy the activity listens to SongStateHub and reloads on muster changes; row menus edit
 * MusicDatabase and dispatch those changes.
 */
package com.quatetix.music.free.music.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongVideoAdapter;
import app.media.tools.Dialogs;
import app.media.tools.MediaSharer;
import app.api.MusicRepository;
import app.util2.AppState;
import app.music.database.MusicDatabase;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.imageloader.ImageLoader;
import app.util2.model.CategoryItem;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.AppBarStateListener;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class MusterActivity extends BaseActivity implements SongStateHub.SongStateListener {
    public AppBarLayout appBarLayout;

    public ImageView blurBackground;

    public ImageView headCover;
    public TextView headTitle;

    public TextView title;

    public LinearLayout playerBarContainer;

    public RecyclerView recyclerView;

    public FrameLayout loadingLayout;

    public ImageView emptyView;

    /**
     * Set by loadMuster from the AppState payload. It is null when the payload is missing or is
     * not a CategoryItem, and in that case the activity starts closing. Later code calls
     * muster.getType() without a null check.
     */
    public CategoryItem muster = null;

    /**
     * One adapter serves the whole screen. Whichever of showSongs or showVideos runs first creates
     * it, and later calls only replace its list. It stays null while a muster has shown no items,
     * and the manager button checks for that.
     */
    public SongVideoAdapter adapter = null;
    public FrameLayout coverLayout;

    /**
     * Last song list passed to showSongs. The header's play-all action reads this field, not the
     * adapter.
     */
    public ArrayList<Song> songs = null;

    /**
     * Last video list passed to showVideos. The header's play-all action reads this field, not the
     * adapter.
     */
    public ArrayList<Video> videos = null;

    @Override
    public void onSongChanged(Song song, boolean active) {
        // Only an active song changes anything, so once the bar is shown an inactive event never
        // hides it again.
        if (active) {
            playerBarContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onBackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_muster);

        // bindViews must run first, because setupListeners and loadMuster dereference the view
        // fields it fills. loadMuster must come before loadContent, because loadContent reads
        // muster.
        bindViews();

        setupListeners();

        loadMuster();

        // The catch also absorbs the NullPointerException that loadContent throws when loadMuster
        // found no muster and began closing the screen.
        try {
            loadContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration happens after loading, so events arrive only once views and muster are set.
        // onDestroy removes this same instance.
        SongStateHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SongStateHub.getInstance().removeListener(this);
    }

    public void onGlobalSearch(View v) {
        Intent i = new Intent(MusterActivity.this, SearchActivity.class);

        startActivity(i);

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the player bar container is handed to the inherited
        // attachPlayerBar each time the screen returns to the front.
        attachPlayerBar(playerBarContainer);
    }

    /**
     * Any change event reloads the list, whatever muster id it carries. The adapter already exists
     * by then, so only its data is replaced.
     */
    @Override
    public void onMusterChanged(String musterId) {
        try {
            loadContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMusterChangedByName(String name) {

    }

    @Override
    public void onDownloadsChanged() {

    }

    @Override
    public void onMusterCreated() {

    }

    /**
     * Dialog outcomes: onResult adds the song to the muster the user picked, onNewMuster opens the
     * input dialog, onShare shares the song, and onDelete removes the song from this muster.
     */
    public final void showSongMenu(ArrayList<Song> songs, int position, Song song) {
        try {
            Dialogs.showSongOptionsDialog(this, true, false, new Dialogs.SongOptionsCallback() {
                @Override
                public void onResult(CategoryItem muster) {
                    try {
                        // Here muster is the dialog's chosen target, which shadows the activity
                        // field. The song is added to that target, not necessarily to the muster
                        // this screen shows.
                        MusicDatabase
                                .getInstance(getApplicationContext())
                                .addSongToMenu(song, muster.getId());

                        // Broadcasts the changed muster's id so listeners can refresh it.
                        SongStateHub.getInstance().dispatchMusterChanged(muster.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNewMuster() {
                    // Passes "2", the code loadContent treats as a song muster; showVideoMenu
                    // passes "1" instead.
                    Dialogs.showDefaultInputDialog(MusterActivity.this, "2", false, null);
                }

                @Override
                public void onShare() {
                    MediaSharer.shareSong(MusterActivity.this, song);
                }

                @Override
                public void onDelete() {
                    try {
                        // songs comes from adapter.getSongs() through the row listener. The row is
                        // removed by object and then its position is notified, so position must
                        // still be that row's index. The removal happens before the database call,
                        // so if the database call throws, the row stays off screen until the next
                        // reload.
                        songs.remove(song);

                        if (adapter != null) {
                            adapter.notifyItemRemoved(position);
                        }

                        // Here muster is the activity field, so the song leaves the muster this
                        // screen shows.
                        MusicDatabase
                                .getInstance(getApplicationContext())
                                .deleteSongFromMenu(song.getId(), muster.getId());

                        // Sends this screen's muster id, whereas onResult sends the id of the
                        // chosen target.
                        SongStateHub.getInstance().dispatchMusterChanged(muster.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } catch (WindowManager.BadTokenException | SecurityException e) {
            // When showing the dialog throws BadTokenException or SecurityException, control
            // passes to onOverlayPermissionNeeded instead of the exception ending the activity.
            onOverlayPermissionNeeded();
        }
    }

    /**
     * Mirrors showSongMenu for videos: it uses the video add, delete and share calls, and "1" as
     * the new-muster code.
     */
    public final void showVideoMenu(ArrayList<Video> videos, int position, Video video) {
        try {
            Dialogs.showVideoActionsDialog(this, true, false, new Dialogs.VideoActionsCallback() {
                @Override
                public void onResult(CategoryItem muster) {
                    try {
                        // As in the song menu, muster is the picked target and shadows the field,
                        // while onDelete below uses the field.
                        MusicDatabase
                                .getInstance(getApplicationContext())
                                .addVideoToMenu(video, muster.getId());

                        SongStateHub.getInstance().dispatchMusterChanged(muster.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNewMuster() {
                    Dialogs.showDefaultInputDialog(MusterActivity.this, "1", false, null);
                }

                @Override
                public void onShare() {
                    MediaSharer.shareVideo(MusterActivity.this, video);
                }

                @Override
                public void onDelete() {
                    try {
                        videos.remove(video);

                        if (adapter != null) {
                            adapter.notifyItemRemoved(position);
                        }

                        MusicDatabase
                                .getInstance(getApplicationContext())
                                .deleteVideoFromMenu(video.getId(), muster.getId());

                        SongStateHub.getInstance().dispatchMusterChanged(muster.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } catch (WindowManager.BadTokenException | SecurityException e) {
            onOverlayPermissionNeeded();
        }
    }

    public final void loadMuster() {
        try {
            // A payload that is not a CategoryItem throws ClassCastException and is treated as no
            // muster. A null payload casts to null and reaches the same check.
            muster = (CategoryItem) AppState.getInstance().getPayload();
        } catch (ClassCastException e) {
            muster = null;
        }

        if( muster == null ) {
            // onBackPressed only starts closing the screen. onCreate still goes on to loadContent,
            // so this return only skips setting the titles.
            onBackPressed();

            return;
        }

        // Two reserved titles are replaced by localized strings instead of the stored text. The
        // header and the collapsed title always get the same text.
        if( "__default_music_set__".equals(muster.getTitle()) ) {
            headTitle.setText(R.string.defaultMusicMuster);
            title.setText(R.string.defaultMusicMuster);
        } else if( "__default_mv_set__".equals(muster.getTitle()) ) {
            headTitle.setText(R.string.defaultVideoMuster);
            title.setText(R.string.defaultVideoMuster);
        } else {
            headTitle.setText(muster.getTitle());
            title.setText(muster.getTitle());
        }
    }

    public final void loadContent() throws Exception {
        // Type "1" loads videos and "2" loads songs. Any other type starts no load, so the loading
        // overlay stays visible. Each callback fills only its own branch and leaves the other
        // method empty.
        if( muster.getType().equals("1") ) {
            MusicRepository.loadVideos(this, muster.getId(), new MusicRepository.SongListCallback() {
                @Override
                public void onSongs(ArrayList<Song> songs) {

                }

                @Override
                public void onVideos(ArrayList<Video> videos) {
                    try {
                        // A null list and an empty list end the same way: the loading overlay is
                        // hidden, the empty image is shown and the header images are not touched.
                        if( videos == null ) {
                            loadingLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                            return;
                        }

                        if (videos.size() <= 0) {
                            loadingLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                            return;
                        }

                        // showVideos runs before the cover loads, so a NullPointerException it
                        // throws skips both images. Both header views take the cover URL of index
                        // 0.
                        showVideos(videos);

                        ImageLoader.loadCentered(MusterActivity.this, videos.get(0).getCoverUrl(), headCover);
                        ImageLoader.loadImage(MusterActivity.this, videos.get(0).getCoverUrl(), blurBackground);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if( muster.getType().equals("2") ) {
            // Same handling as the video branch, except that the covers load with the application
            // context instead of the activity.
            MusicRepository.loadSongList(this, muster.getId(), new MusicRepository.SongListCallback() {
                @Override
                public void onSongs(ArrayList<Song> songs) {
                    try {
                        if( songs == null ) {
                            loadingLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                            return;
                        }

                        if (songs.size() <= 0) {
                            loadingLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                            return;
                        }

                        showSongs(songs);

                        ImageLoader.loadCentered(getApplicationContext(), songs.get(0).getCoverUrl(), headCover);
                        ImageLoader.loadImage(getApplicationContext(), songs.get(0).getCoverUrl(), blurBackground);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideos(ArrayList<Video> videos) {

                }

                @Override
                public void onError() {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Needs bindViews first. Each click handler reads muster only when clicked, so loadMuster may
     * set it after this runs.
     */
    public final void setupListeners() {
        // Empty listeners keep clicks on the overlays from reaching the views below
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

            }

            // progress is taken as an absolute value, so its sign does not matter. At -0.4 the
            // small title shows at alpha 0.4 and the cover at 0.6, so the two crossfade as the
            // offset changes.
            @Override
            public void onScrollProgress(float progress) {
                if( title != null ) {
                    title.setAlpha(Math.abs(progress));
                }

                if( coverLayout != null ) {
                    coverLayout.setAlpha(1 - Math.abs(progress));
                }
            }
        });

        // Opens ManagerActivity only when the adapter holds a list of the muster's kind. The list
        // travels through AppState rather than the Intent. A muster that never showed items leaves
        // adapter null, so the button does nothing.
        findViewById(R.id.manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;

                if( muster.getType().equals("1") ) {
                    if ( adapter != null && adapter.getVideos() != null) {
                        AppState.getInstance().setVideos(adapter.getVideos());

                        intent = new Intent(MusterActivity.this, ManagerActivity.class);

                        intent.putExtra("type", "video");
                    }
                } else if( muster.getType().equals("2") ) {
                    if ( adapter != null && adapter.getSongs() != null ) {
                        AppState.getInstance().setRecentSongs(adapter.getSongs());

                        intent = new Intent(MusterActivity.this, ManagerActivity.class);

                        intent.putExtra("type", "music");
                    }
                }

                if( intent != null ) {
                    intent.putExtra("from", "muster");

                    startActivity(intent);

                    overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                }
            }
        });

        findViewById(R.id.layoutActionHeader) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Play-all: each branch first stops the timer for the other media kind and
                    // dispatches previous when the cancelled flag is set. It then starts from
                    // index 0 of the list last shown.
                    if( muster.getType().equals("1") ) {
                        try {
                            TimerHub.getInstance().dispatchMusicTimerStop();

                            if( AppState.getInstance().isCancelled() ) {
                                PlaybackHub.getInstance().dispatchPrevious();
                            }

                            // Reads the videos field, which is null if no videos were shown; the
                            // resulting NullPointerException is caught and logged.
                            App.getInstance().bindVideoPlayer().setPlayList(videos);
                            App.getInstance().bindVideoPlayer().playSpecifiedItem(0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else if( muster.getType().equals("2") ) {
                        try {
                            TimerHub.getInstance().dispatchVideoTimerStop();

                            if( AppState.getInstance().isCancelled() ) {
                                PlaybackHub.getInstance().dispatchPrevious();
                            }

                            App.getInstance().initPlayerManager().setPlaylist(songs);
                            App.getInstance().initPlayerManager().playItem(0);

                            // Only the song path clears the cancelled flag after playback starts.
                            AppState.getInstance().setCancelled(false);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void bindViews() {
        appBarLayout = findViewById(R.id.appBarLayout);

        blurBackground = findViewById(R.id.blurBackground);

        headCover = findViewById(R.id.headCover);
        headTitle = findViewById(R.id.headTitle);

        title = findViewById(R.id.title);

        recyclerView = findViewById(R.id.recyclerView);

        loadingLayout = findViewById(R.id.layoutLoading);

        emptyView = findViewById(R.id.layoutEmpty);

        playerBarContainer = findViewById(R.id.playerBarContainer);
        // Starts hidden; only onSongChanged with an active song shows it again.
        playerBarContainer.setVisibility(View.GONE);

        coverLayout = findViewById(R.id.layoutCover);
    }

    /**
     * The first call builds the adapter, listener and layout manager. Later calls only swap the
     * adapter's songs. The listener acts on the adapter's current list.
     */
    public final void showSongs(ArrayList<Song> songs) throws NullPointerException {
        // The overlay is hidden on every call, including reloads after a muster change.
        loadingLayout.setVisibility(View.GONE);

        this.songs = songs;

        if( adapter == null ) {
            // Uses the song constructor; showVideos uses the video constructor with false.
            adapter = new SongVideoAdapter(this, songs);

            adapter.setListener(new SongVideoAdapter.SongVideoListener() {
                @Override
                public void onMenuClick(int position, Song song, Video video) {
                    showSongMenu(adapter.getSongs(), position, song);
                }

                @Override
                public void onItemClick(int position, Song song, Video video) {
                    try {
                        TimerHub.getInstance().dispatchVideoTimerStop();

                        if( AppState.getInstance().isCancelled() ) {
                            PlaybackHub.getInstance().dispatchPrevious();
                        }

                        App.getInstance().initPlayerManager().setPlaylist(adapter.getSongs());
                        // position indexes the adapter's current list, the same list just handed
                        // to the player, so clicks after a reload still line up with the rows.
                        App.getInstance().initPlayerManager().playItem(position);

                        AppState.getInstance().setCancelled(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

            MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSongs(songs);
        }
    }

    /**
     * The first call builds the adapter, listener and layout manager. Later calls only swap the
     * adapter's videos. The listener acts on the adapter's current list.
     */
    public final void showVideos(ArrayList<Video> videos) throws NullPointerException {
        loadingLayout.setVisibility(View.GONE);

        this.videos = videos;

        if( adapter == null ) {
            // Built from videos with false; later reloads pass the same false to setVideos.
            adapter = new SongVideoAdapter(this, videos, false);

            adapter.setListener(new SongVideoAdapter.SongVideoListener() {
                @Override
                public void onMenuClick(int position, Song song, Video video) {
                    // The menu button opens the video menu for that row.
                    showVideoMenu(adapter.getVideos(), position, video);
                }

                @Override
                public void onItemClick(int position, Song song, Video video) {
                    try {
                        // Stops the music timer before video playback, the reverse of the song
                        // row's click handler.
                        TimerHub.getInstance().dispatchMusicTimerStop();

                        if( AppState.getInstance().isCancelled() ) {
                            PlaybackHub.getInstance().dispatchPrevious();
                        }

                        App.getInstance().bindVideoPlayer().setPlayList(adapter.getVideos());
                        // position indexes the adapter's current video list, which was just set as
                        // the playlist.
                        App.getInstance().bindVideoPlayer().playSpecifiedItem(position);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

            MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setVideos(videos, false);
        }
    }
}
