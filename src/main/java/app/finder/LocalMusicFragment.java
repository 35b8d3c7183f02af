/*
 * Shows the song list from AppState in a RecyclerView, with an empty view when there are no songs
 * and a count line otherwise. onActivityCreated binds the views, wires the click listeners, loads
 * the songs and binds the ad in that order, since the later steps read view fields that bindViews
 * sets. Row taps and the layoutManager view give the song list to the player manager and start
 * playback, the manager button opens ManagerActivity, and the order button re-sorts through
 * MusicRepository. Each row's menu opens an options dialog for sharing, adding to a category, or
 * deleting after confirmation. The songs field is what the adapter, the player playlist and the
 * delete path are given.
 */
package app.finder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.ManagerActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.api.MusicRepository;
import app.event.PlaybackHub;
import app.event.SongHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.dialog.ConfirmDialog;
import app.dialog.StringActionListener;
import app.media.tools.Dialogs;
import app.media.tools.MediaDeleter;
import app.media.tools.MediaSharer;
import app.media.tools.ViewBinder;
import app.music.database.MusicDatabase;
import app.ui.ProgressFragment;
import app.ui.adapter.LocalMusicAdapter;
import app.util2.AppState;
import app.util2.model.CategoryItem;

import java.util.ArrayList;

/**
 * rootView is an inherited field; onCreateView sets it, and bindViews and setClickListeners look
 * views up through it.
 */
public class LocalMusicFragment extends ProgressFragment implements View.OnClickListener {

    //views
    public RelativeLayout layoutManagerView;
    public TextView extraMessageView;
    public RecyclerView recyclerView;
    public ProgressBar loadingView;
    public ImageView emptyView;
    public LinearLayout adContainer;
    /**
     * The icon shows the current sort direction: music_order while isOrdered is true, order_timer
     * while it is false.
     */
    public ImageView orderButton;

    //data
    public ArrayList<Song> songs = null;
    /**
     * Created by the first setupAdapter call and reused afterwards; while it is null the
     * RecyclerView has no adapter from this fragment.
     */
    public LocalMusicAdapter adapter = null;

    /**
     * Starts true; toggleOrder flips it before sorting, so the first tap sorts with false.
     */
    public boolean isOrdered = true;

    /**
     * On the first call it builds the adapter over songs, attaches the row listener and configures
     * recyclerView; later calls only hand the current songs to the existing adapter, which is how
     * a re-sorted list is shown. bindViews must have run first, since recyclerView is read.
     */
    public final void setupAdapter() throws NullPointerException {

        if (adapter == null) {

            adapter = new LocalMusicAdapter(songs, false);

            // The menu callback ignores key and data and opens the options dialog for the tapped
            // song and its position.
            adapter.setListener(new LocalMusicAdapter.LocalMusicListener() {
                @Override
                public void onMenuClick(String key, int position, Song song, ArrayList<Song> data) {

                    LocalMusicFragment.this.showSongMenu(position, song);

                }

                @Override
                public void onItemClick(String key, int pos, Song song, ArrayList<Song> data, String groupName) {

                    try {

                        // The whole songs list becomes the playlist and playback starts at the
                        // tapped index, so tapping the third row plays item 2.
                        App.getInstance().initPlayerManager().setPlaylist(songs);

                        App.getInstance().initPlayerManager().playItem(pos);

                        // The flag is cleared before the timer-stop dispatch, so the check below
                        // reads true only if it is set again after this line, as a handler of that
                        // dispatch may do; in that case a previous command is dispatched.
                        AppState.getInstance().setCancelled(false);

                        TimerHub.getInstance().dispatchVideoTimerStop();

                        if (AppState.getInstance().isCancelled()) {

                            PlaybackHub.getInstance().dispatchPrevious();

                        }

                    } catch (NullPointerException e) {

                        e.printStackTrace();

                    }

                }
            });

            MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getContext());

            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(false);

            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setAdapter(adapter);

        } else {

            adapter.setData(getContext(), songs, null, false);

        }

    }

    /**
     * Loads again from AppState like onActivityCreated does, printing errors instead of throwing
     * them as loadSongs does.
     */
    public void reloadSongs() {

        try {

            loadSongs();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews has to come first because setClickListeners and loadSongs both read the view
        // fields it sets.
        bindViews();

        setClickListeners();

        try {

            loadSongs();

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Runs whether or not loading threw, since that exception is caught above.
        loadAd();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.manager:

                try {

                    // The current list is put in AppState before ManagerActivity starts with the
                    // extras type=music and from=local_music.
                    AppState.getInstance().setRecentSongs(songs);

                    Intent intent = new Intent(getContext(), ManagerActivity.class);
                    intent.putExtra("type", "music");
                    intent.putExtra("from", "local_music");

                    startActivity(intent);

                    // An exception here, such as from a null activity, is caught below like the
                    // other steps of this case.
                    getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);


                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case R.id.layoutManager:

                try {

                    // Plays the whole list from its first song, with the same cancelled-flag check
                    // as a row tap.
                    App.getInstance().initPlayerManager().setPlaylist(songs);

                    App.getInstance().initPlayerManager().playItem(0);

                    AppState.getInstance().setCancelled(false);

                    TimerHub.getInstance().dispatchVideoTimerStop();

                    if (AppState.getInstance().isCancelled()) {

                        PlaybackHub.getInstance().dispatchPrevious();

                    }

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

                break;

            case R.id.order:

                toggleOrder();

                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);

        return rootView;
    }

    /**
     * Opens the song options dialog for a song. The file is deleted only through onDelete and then the
     * confirm dialog's onDismissed. If the dialog can't be shown, the loading view is shown
     * instead.
     */
    public final void showSongMenu(int position, final Song song) {

        try {

            // Each callback works on the song and the position captured when the menu opened.
            Dialogs.showSongOptionsDialog(getContext(), true, new Dialogs.SongOptionsWithDownloadCallback() {
                @Override
                public void onShare() {

                    MediaSharer.shareSong(getContext(), song);

                }

                @Override
                public void onResult(CategoryItem category) {

                    // The chosen category's id is used both for the database insert and for the
                    // change dispatched through SongStateHub.
                    MusicDatabase.getInstance(getContext().getApplicationContext()).addSongToMenu(song, category.getId());

                    SongStateHub.getInstance().dispatchMusterChanged(category.getId());

                }

                @Override
                public void onDelete() {

                    try {

                        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new StringActionListener() {
                            @Override
                            public void onDismissed(String data) {

                                // The loading view covers the deletion; every exception inside is
                                // caught, so it is hidden again at the end.
                                loadingView.setVisibility(View.VISIBLE);

                                try {

                                    // The file is deleted first, then the song leaves the list and
                                    // the adapter, then SongHub is told; a failure at any step
                                    // skips the steps after it.
                                    MediaDeleter.deleteSong(getContext(), song);

                                    songs.remove(song);

                                    if (adapter != null) {

                                        adapter.notifyItemRemoved(position);

                                    }

                                    SongHub.getInstance().dispatchSongDeleted(song);

                                    // The count is rebuilt from the new list size, so 12 songs
                                    // show as 11 after one deletion.
                                    extraMessageView.setText(String.format(getString(R.string.localExtraMsg), songs.size() + ""));

                                } catch (Exception e) {

                                    e.printStackTrace();

                                }

                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSelected(String data) {

                            }
                        });

                        // Deletion happens only when the dialog reports onDismissed; onSelected
                        // does nothing.
                        confirmDialog.setMessage(getString(R.string.confirm_deletion));

                        confirmDialog.show();

                    } catch (NullPointerException | IndexOutOfBoundsException e) {

                        e.printStackTrace();

                    }

                }

                @Override
                public void onNewMuster() {

                    Dialogs.showDefaultInputDialog(getContext(), "2", false, null);

                }

                @Override
                public void onError() {

                }

            });

        } catch (WindowManager.BadTokenException | SecurityException e) {

            // A BadTokenException or SecurityException from showing the options dialog leads to
            // the permission dialog.
            showPermissionDialog();

        }

    }

    public final void loadAd() {

        ViewBinder.bind("ad_native", R.layout.native_advert_banner, adContainer);

    }

    /**
     * Shows the empty view for a null or empty list; otherwise builds or refreshes the adapter,
     * hides the loading view and fills the count text. Exceptions other than NullPointerException
     * reach the caller.
     */
    public final void loadSongs() throws Exception {

        // Replaces the field with AppState's current list, which setupAdapter then gives to the
        // adapter.
        songs = AppState.getInstance().getSongs();

        if (songs == null) {

            loadingView.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);

            return;

        }

        // An empty list is handled like null: setupAdapter is not called, so an existing adapter
        // keeps its earlier rows.
        if (songs.size() <= 0) {

            loadingView.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);

            return;

        }

        try {

            setupAdapter();

            loadingView.setVisibility(View.GONE);

            extraMessageView.setText(String.format(getString(R.string.localExtraMsg), songs.size() + ""));

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

    }

    /**
     * The manager view is looked up here, while the other two listeners go on fields set by
     * bindViews.
     */
    public final void setClickListeners() {

        rootView.findViewById(R.id.manager).setOnClickListener(this);

        orderButton.setOnClickListener(this);

        layoutManagerView.setOnClickListener(this);

    }

    public final void bindViews() {

        layoutManagerView = rootView.findViewById(R.id.layoutManager);
        extraMessageView = rootView.findViewById(R.id.extraMsg);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingView = rootView.findViewById(R.id.rootLoadingView);
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        orderButton = rootView.findViewById(R.id.order);
        adContainer = rootView.findViewById(R.id.nativeContainer);

    }

    /**
     * Flips isOrdered and the icon first, then asks MusicRepository to sort with the new value;
     * the loading view stays up until onSorted or onError.
     */
    public final void toggleOrder() {

        loadingView.setVisibility(View.VISIBLE);

        if (isOrdered) {

            orderButton.setImageResource(R.mipmap.order_timer);

            isOrdered = false;

        } else {

            orderButton.setImageResource(R.mipmap.music_order);

            isOrdered = true;

        }

        MusicRepository.sortSongs(songs, isOrdered, new MusicRepository.SortCallback() {
            @Override
            public void onSorted(ArrayList<Song> songs) {

                try {

                    // The sorted list replaces the field before the checks; for a null or empty
                    // result only the loading view is hidden and the adapter is not updated.
                    LocalMusicFragment.this.songs = songs;

                    if (LocalMusicFragment.this.songs == null) {

                        loadingView.setVisibility(View.GONE);

                        return;

                    }

                    if (LocalMusicFragment.this.songs.size() <= 0) {

                        loadingView.setVisibility(View.GONE);

                        return;

                    }

                    // With an adapter present this goes through setupAdapter's else branch and
                    // hands it the sorted list.
                    refreshAdapter();

                    loadingView.setVisibility(View.GONE);

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

            }

            @Override
            public void onError() {

                try {

                    // On failure isOrdered and the icon keep their flipped values; only the toast
                    // is shown and the loading view hidden.
                    Toast.makeText(getContext(), getString(R.string.failed_to_order), Toast.LENGTH_SHORT).show();

                    loadingView.setVisibility(View.GONE);

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

            }

        });

    }

    private void refreshAdapter() throws NullPointerException {

        this.setupAdapter();

    }

}
