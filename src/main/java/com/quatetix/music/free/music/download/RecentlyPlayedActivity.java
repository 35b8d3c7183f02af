/*
 * Lists the recently played songs and lets the user play them or act on one from a menu. onCreate
 * inflates the screen and asks MusicRepository for the recent list, which comes back through a
 * callback and either shows the empty image or hands the songs to showSongs. The first non-empty
 * load builds the adapter and its row listener, and later loads only swap the data. Tapping a row
 * makes this list the player's playlist and plays that index; the row menu opens an options dialog
 * for adding to a category, creating one, sharing, or removing the song from the list.
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.ui.adapter.LocalMusicAdapter;
import app.media.tools.Dialogs;
import app.media.tools.MediaSharer;
import app.api.MusicRepository;
import app.util2.AppState;
import app.util2.model.CategoryItem;
import app.music.database.MusicDatabase;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;

import java.util.ArrayList;

public class RecentlyPlayedActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public ImageView emptyView;
    public FrameLayout loadingLayout;
    public LinearLayout playerBarContainer;

    /**
     * Stays null until the first non-empty load creates it and is reused after that; the delete
     * path checks it for null before notifying.
     */
    public LocalMusicAdapter adapter = null;

    public final void initViews() {

        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.layoutEmpty);
        loadingLayout = findViewById(R.id.layoutLoading);
        playerBarContainer = findViewById(R.id.playerBarContainer);

        // These empty listeners make the empty and loading overlays take taps, so the taps do not
        // reach views behind them.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consume clicks
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consume clicks
            }
        });
    }

    /**
     * Hides the loading overlay, then binds the list: the first call creates the adapter, its
     * listener and a layout manager, and later calls only pass the new list to setData. A
     * NullPointerException anywhere here is printed and otherwise ignored.
     */
    public final void showSongs(final ArrayList<Song> songs){

        try {

            loadingLayout.setVisibility(View.GONE);

            if(adapter == null){
                adapter = new LocalMusicAdapter(songs,false);
                adapter.setListener(new LocalMusicAdapter.LocalMusicListener() {
                    @Override
                    public void onMenuClick(String key, int position, Song song, ArrayList<Song> list) {

                        // Passes along the songs list captured when the adapter was created, not
                        // the list argument of the callback.
                        onSongMenuRequested(RecentlyPlayedActivity.this,position,song,songs);
                    }

                    @Override
                    public void onItemClick(String key, int position, Song song, ArrayList<Song> list, String groupName) {

                        try {

                            // The whole list becomes the playlist, so the tapped position indexes
                            // straight into it.
                            App.getInstance().initPlayerManager().setPlaylist(songs);

                            App.getInstance().initPlayerManager().playItem(position);

                            // The cancelled flag is cleared right before the video timer stop is
                            // dispatched; if the flag is set again when that dispatch returns, a
                            // previous-track command is sent.
                            AppState.getInstance().setCancelled(false);

                            TimerHub.getInstance().dispatchVideoTimerStop();

                            if(AppState.getInstance().isCancelled()){
                                PlaybackHub.getInstance().dispatchPrevious();
                            }

                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
                MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(RecentlyPlayedActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(RecentlyPlayedActivity.this,songs,null,false);
            }

        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * A null list, an empty list and an error all end the same way, with loading hidden and the
     * empty image shown; only a non-empty list reaches showSongs, and video results are ignored.
     */
    public final void loadData(){

        MusicRepository.loadRecentSongs(getApplicationContext(),new MusicRepository.SongListCallback() {
            @Override
            public void onSongs(ArrayList<Song> songs) {

                if(songs == null){
                    loadingLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                if(songs.size() > 0){
                    onSongsLoaded(RecentlyPlayedActivity.this,songs);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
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
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dialog outcomes: onResult adds the song to the chosen category, onNewMuster opens the input
     * dialog, onShare shares the song, and onDelete removes it from this list.
     */
    public final void showSongMenu(final int position, final Song song, final ArrayList<Song> songs){

        // If the dialog window cannot be shown, because of a bad window token or a security
        // exception, onOverlayPermissionNeeded is called instead.
        try {
            Dialogs.showSongOptionsDialog(RecentlyPlayedActivity.this, true, new Dialogs.SongOptionsWithDownloadCallback() {
                @Override
                public void onResult(CategoryItem category) {

                    // Saves the song under the chosen category, then dispatches that category's id
                    // as changed.
                    MusicDatabase.getInstance(getApplicationContext()).addSongToMenu(song,category.getId());

                    SongStateHub.getInstance().dispatchMusterChanged(category.getId());
                }

                @Override
                public void onNewMuster() {

                    Dialogs.showDefaultInputDialog(RecentlyPlayedActivity.this,"2",false,null);

                }

                @Override
                public void onShare() {

                    MediaSharer.shareSong(RecentlyPlayedActivity.this,song);
                }

                @Override
                public void onDelete() {

                    try {
                        // The loading overlay covers the list while the song is removed, and it is
                        // hidden again even if the removal throws, because the inner catch takes
                        // the error.
                        getLoadingLayout(RecentlyPlayedActivity.this).setVisibility(View.VISIBLE);

                        try {

                            // Removes the song object from the shared list, then notifies the
                            // adapter at the clicked position and dispatches the song as changed
                            // with false.
                            songs.remove(song);

                            if(getAdapter(RecentlyPlayedActivity.this) != null) {
                                getAdapter(RecentlyPlayedActivity.this).notifyItemRemoved(position);
                            }

                            SongStateHub.getInstance().dispatchSongChanged(song,false);


                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        getLoadingLayout(RecentlyPlayedActivity.this).setVisibility(View.GONE);

                    } catch (NullPointerException e){
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } catch (WindowManager.BadTokenException e){
           onOverlayPermissionNeeded();
        } catch (SecurityException e){
            onOverlayPermissionNeeded();
        }

    }

    public void onBackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_played);
        initViews();

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the player bar is attached again each time the screen comes
        // back to the foreground.
        attachPlayerBar(playerBarContainer);
    }

    // ***********************************
    // *** delegate and listener
    // ***********************************

    public static FrameLayout getLoadingLayout(RecentlyPlayedActivity recentlyPlayedActivity) {
        // These static accessors and forwarders take the activity explicitly; the anonymous
        // callbacks above use them to reach its fields and methods.
        return recentlyPlayedActivity.loadingLayout;
    }

    public static ImageView getEmptyView(RecentlyPlayedActivity recentlyPlayedActivity) {
        return recentlyPlayedActivity.emptyView;
    }

    public static void onSongsLoaded(RecentlyPlayedActivity recentlyPlayedActivity, ArrayList<Song> songs) {
        recentlyPlayedActivity.showSongs(songs);
    }

    public static void onSongMenuRequested(RecentlyPlayedActivity recentlyPlayedActivity, int position, Song song, ArrayList<Song> songs) {
        recentlyPlayedActivity.showSongMenu(position,song,songs);
    }

    public static LocalMusicAdapter getAdapter(RecentlyPlayedActivity recentlyPlayedActivity) {
        return recentlyPlayedActivity.adapter;
    }

}
