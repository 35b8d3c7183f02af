/*
 * Shows a named list of songs taken from the favorite songs held in AppState, titled with the
 * intent's "name" extra. onCreate binds the views, loads the name and list, then builds the
 * RecyclerView; that order matters because each step uses what the previous one set. Tapping a row
 * replaces the player's playlist with the tapped queue and plays that position. A row's menu opens
 * a song options dialog that can share the song, add it to a menu, or delete it from storage and
 * from this list.
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.event.PlaybackHub;
import app.event.SongHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.media.tools.Dialogs;
import app.media.tools.MediaDeleter;
import app.media.tools.MediaSharer;
import app.music.database.MusicDatabase;
import app.ui.adapter.LocalMusicAdapter;
import app.util2.AppState;
import app.util2.model.CategoryItem;

import java.util.ArrayList;

public class LocalMusicDetailActivity extends BaseActivity {

    public TextView titleView;
    public RecyclerView recyclerView;
    public LinearLayout playerBar;

    public String listName = "";
    public ArrayList<Song> songs = null;
    public LocalMusicAdapter adapter = null;

    /**
     * Copies the intent extra and the AppState list into fields; getStringExtra gives null when
     * the extra is absent, and a missing titleView only prints the exception.
     */
    public final void loadSongs() {

        listName = getIntent().getStringExtra("name");
        songs = AppState.getInstance().getFavoriteSongs();

        try {
            titleView.setText(listName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void bindViews() {

        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        playerBar = findViewById(R.id.playerBarContainer);
    }

    /**
     * The first call builds the adapter, its listener and the layout manager; later calls only
     * pass the current songs to setData and keep the same adapter.
     */
    public final void setupList() {

        if(adapter == null) {

            adapter = new LocalMusicAdapter(songs, false);
            adapter.setListener(new LocalMusicAdapter.LocalMusicListener() {
                @Override
                public void onMenuClick(String key, int pos, Song song, ArrayList<Song> queue) {

                    onSongMenuRequested(LocalMusicDetailActivity.this, pos, song);
                }

                @Override
                public void onItemClick(String key, int pos, Song song, ArrayList<Song> queue, String groupName) {

                    // Any NullPointerException while starting playback is printed and ignored, so
                    // a failed tap does nothing further.
                    try {
                        TimerHub.getInstance().dispatchVideoTimerStop();

                        // When AppState is marked cancelled, a previous-track event goes out
                        // before the new playlist is set. The flag is cleared only after playItem.
                        if (AppState.getInstance().isCancelled())
                            PlaybackHub.getInstance().dispatchPrevious();

                        // pos is the index within queue as the adapter reported it, not an index
                        // into this activity's songs field.
                        App.getInstance().initPlayerManager().setPlaylist(queue);
                        App.getInstance().initPlayerManager().playItem(pos);

                        AppState.getInstance().setCancelled(false);

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            });

            MyLinearLayoutManager fullyLinearLayoutManager = new MyLinearLayoutManager(this);

            recyclerView.setLayoutManager(fullyLinearLayoutManager);
            // setHasFixedSize(false) tells the RecyclerView that its size may change with its
            // content.
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setAdapter(adapter);
        }

        else {
            // Reuses the existing adapter and gives it the current songs list.
            adapter.setData(this, songs, null, false);
        }
    }

    /**
     * position and song are captured when the menu opens; onDelete later uses that same position
     * to notify the adapter.
     */
    public final void showSongMenu(final int position, final Song song) {

        try {
            // onShare shares the song, onResult adds it to the chosen menu, onDelete deletes it,
            // and onNewMuster opens the input dialog.
            Dialogs.showSongOptionsDialog(LocalMusicDetailActivity.this, true, new Dialogs.SongOptionsWithDownloadCallback() {
                @Override
                public void onShare() {

                    MediaSharer.shareSong(LocalMusicDetailActivity.this, song);
                }

                @Override
                public void onResult(CategoryItem item) {

                    // The song is stored in the menu under the chosen item's id, and the same id
                    // is then announced through SongStateHub.
                    MusicDatabase.getInstance(LocalMusicDetailActivity.this).addSongToMenu(song, item.getId());
                    SongStateHub.getInstance().dispatchMusterChanged(item.getId());
                }

                @Override
                public void onDelete() {

                    try {
                        // The file is deleted first, then the song is removed from the list, then
                        // the row is notified; if deleteSong throws, the list and rows stay
                        // unchanged and the exception is only printed.
                        MediaDeleter.deleteSong(LocalMusicDetailActivity.this, song);
                        LocalMusicDetailActivity.getSongs(LocalMusicDetailActivity.this).remove(song);

                        if (LocalMusicDetailActivity.getAdapter(LocalMusicDetailActivity.this) != null)
                            LocalMusicDetailActivity.getAdapter(LocalMusicDetailActivity.this).notifyItemRemoved(position);
                        // Listeners receive the deleted song through the song-deleted event.
                        SongHub.getInstance().dispatchSongDeleted(song);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }catch (IndexOutOfBoundsException ex){
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNewMuster() {
                    Dialogs.showDefaultInputDialog(LocalMusicDetailActivity.this, "2", false, null);
                }

                @Override
                public void onError() {

                }
            });
        } catch (WindowManager.BadTokenException | SecurityException e) {
            // If the dialog cannot be shown (bad window token or security exception),
            // onOverlayPermissionNeeded runs instead.
            onOverlayPermissionNeeded();
        }
    }

    public void onBackButton(View view) {

        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_detail);

        bindViews();

        loadSongs();

        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();

        attachPlayerBar(playerBar);
    }

    /**
     * Static bridge that lets the adapter listener open the menu on the given activity.
     */
    public static void onSongMenuRequested(LocalMusicDetailActivity activity, int position, Song song) {

        activity.showSongMenu(position, song);
    }

    /**
     * Returns the field itself, so callers change this activity's own list, as onDelete does when
     * it removes a song.
     */
    public static ArrayList getSongs(LocalMusicDetailActivity activity) {
        return activity.songs;
    }

    public static LocalMusicAdapter getAdapter(LocalMusicDetailActivity activity) {
        return activity.adapter;
    }
}
