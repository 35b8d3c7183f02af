/*
 * Lets the user pick several songs or videos from a list and act on them in bulk: add them to a
 * category, queue them after the current item, or remove them. onCreate binds the views and
 * listeners, then reads the intent's "type" and "from" extras. These pick which list is taken from
 * AppState and whether the trash action shows, and the adapter and every click handler branch on
 * that same type string. The selection lives in two lists shared by the adapter, the toggle
 * methods and the bulk actions. allSelected and the select-status label are kept in step with it,
 * and the title shows the selected count.
 */
package com.quatetix.music.free.music.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmDialog;
import app.dialog.MusterPickDialog;
import app.dialog.StringActionListener;
import app.media.tools.Dialogs;
import app.media.tools.MediaDeleter;
import app.util2.AppState;
import app.util2.model.CategoryItem;
import app.music.database.MusicDatabase;
import app.event.SongHub;
import app.event.SongStateHub;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import java.util.ArrayList;

public class ManagerActivity extends BaseActivity {

    /**
     * type is "music" or "video" as read from the intent. from decides the trash action: it is
     * hidden for "finder" and shown for "local_music" and "muster". Both are set in parseIntent
     * and read by the click handlers.
     */
    private String type, from = "finder";

    /**
     * Only the list matching type is filled from AppState, and for any other type both stay null.
     * The adapter counts 0 rows for a null list.
     */
    private ArrayList<Video> videos = null;
    private ArrayList<Song> songs = null;

    private TextView titleView, selectStatusView;
    private RecyclerView recyclerView;

    private LinearLayout trashLayout;
    private View placeView;

    /**
     * Items the user has ticked, tested with contains, so membership relies on the element types'
     * equals. The bulk actions read these lists directly.
     */
    private ArrayList<Video> selectedVideos = new ArrayList<>();
    private ArrayList<Song> selectedSongs = new ArrayList<>();

    private ManagerAdapter adapter = null;

    /**
     * True while the selection covers the shown list. It decides what a tap on selectStatusView
     * does and which label that view shows.
     */
    private boolean allSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_manager);

        // bindViews must run first because bindListeners and parseIntent use the views it finds.
        // The title starts at a count of 0.
        bindViews();
        bindListeners();
        parseIntent();
        setupRecycler();
        updateTitleCount(0);
        // A spacer view is shown while the video player bar is visible. Any exception from
        // reaching the player is caught, and the spacer then stays as laid out.
        try {
            if (App.getInstance().bindVideoPlayer().isPlayerBarShowing()) {
                placeView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Without an intent or a non-empty type there is nothing to show, so the screen backs out
        // and both lists stay null.
        if (intent == null) {
            onBackPressed();
            return;
        }
        type = intent.getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            onBackPressed();
            return;
        }
        from = intent.getStringExtra("from");
        if (from.equals("finder")) {
            trashLayout.setVisibility(View.GONE);
        } else if (from.equals("local_music")) {
            trashLayout.setVisibility(View.VISIBLE);
        } else if (from.equals("muster")) {
            trashLayout.setVisibility(View.VISIBLE);
        }
        if (type.equals("music")) {
            songs = AppState.getInstance().getRecentSongs();
        } else if (type.equals("video")) {
            videos = AppState.getInstance().getVideos();
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.headTitle);
        selectStatusView = findViewById(R.id.selectStatus);
        recyclerView = findViewById(R.id.recyclerView);
        trashLayout = findViewById(R.id.layoutTrash);
        placeView = findViewById(R.id.placeView);
    }

    private void bindListeners() {

        // Songs open the category picker of type "2" and videos of type "1". An empty selection only
        // shows a hint.
        findViewById(R.id.layoutAddMuster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("music")) {
                    if (selectedSongs.size() <= 0) {
                        showToastText(getString(R.string.tip_select));
                        return;
                    }
                    showMusterDialog("2");
                } else if (type.equals("video")) {
                    if (selectedVideos.size() <= 0) {
                        showToastText(getString(R.string.tip_select));
                        return;
                    }
                    showMusterDialog("1");
                }
            }
        });

        findViewById(R.id.layoutNextToPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Songs are inserted after the current item in the player manager, and videos are
                // added to the video player. An exception is caught and logged, and then no
                // success toast shows.
                try {
                    if (type.equals("music")) {
                        if (selectedSongs.size() <= 0) {
                            showToastText(getString(R.string.tip_select));
                            return;
                        }
                        App.getInstance().initPlayerManager().insertSongsAfterCurrent(selectedSongs);
                        showToastText(getString(R.string.add_success));
                    } else if (type.equals("video")) {
                        if (selectedVideos.size() <= 0) {
                            showToastText(getString(R.string.tip_select));
                            return;
                        }
                        App.getInstance().bindVideoPlayer().addVideos(selectedVideos);
                        showToastText(getString(R.string.add_success));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        trashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only when the confirm dialog reports onDismissed; onSelected does
                // nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(ManagerActivity.this, new StringActionListener() {
                    @Override
                    public void onDismissed(String s) {
                        // From a category, items are only unlinked from the category held as the
                        // AppState payload. The whole loop shares one try, so a failure leaves the
                        // later items in place and skips the change event and redraw.
                        if (from.equals("muster")) {
                            showProgress(getString(R.string.thread_deleting));
                            try {
                                CategoryItem musterBean = (CategoryItem) AppState.getInstance().getPayload();
                                if (type.equals("music")) {
                                    for (Song song : selectedSongs) {
                                        MusicDatabase.getInstance(getApplicationContext()).deleteSongFromMenu(song.getId(), musterBean.getId());
                                        songs.remove(song);
                                    }
                                    // One change event goes out for the category after the loop,
                                    // then the adapter redraws from the shrunken list.
                                    SongStateHub.getInstance().dispatchMusterChanged(musterBean.getId());
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (type.equals("video")) {
                                    for (Video video : selectedVideos) {
                                        MusicDatabase.getInstance(getApplicationContext()).deleteVideoFromMenu(video.getId(), musterBean.getId());
                                        videos.remove(video);
                                    }
                                    SongStateHub.getInstance().dispatchMusterChanged(musterBean.getId());
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismissProgress();
                        } else if (from.equals("local_music")) {
                            showProgress(getString(R.string.thread_deleting));
                            for (Song song : selectedSongs) {
                                try {
                                    MediaDeleter.deleteSong(getApplicationContext(), song);
                                    songs.remove(song);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Listeners get the whole selection, including any song whose delete
                            // threw, with -1 as the first argument.
                            SongHub.getInstance().dispatchSongsDeleted(-1, selectedSongs);
                            adapter.notifyDataSetChanged();
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onSelected(String s) {

                    }
                });
                confirmDialog.setMessage(getString(R.string.confirm_deletion));
                confirmDialog.show();
            }
        });

        selectStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap either clears the selection or selects every shown item, and the label
                // then offers the opposite action.
                if (allSelected) {
                    if (type.equals("music")) {
                        selectedSongs.clear();
                        updateTitleCount(selectedSongs.size());
                    } else if (type.equals("video")) {
                        selectedVideos.clear();
                        updateTitleCount(selectedVideos.size());
                    }
                    allSelected = false;
                    selectStatusView.setText(R.string.select_all);
                } else {
                    if (type.equals("music")) {
                        // A null song list makes addAll throw, and the exception is caught here.
                        try {
                            selectedSongs.clear();
                            selectedSongs.addAll(songs);
                            updateTitleCount(selectedSongs.size());
                        } catch (NullPointerException e) {
                            e.printStackTrace();

                        }
                    } else if (type.equals("video")) {
                        selectedVideos.clear();
                        selectedVideos.addAll(videos);
                        updateTitleCount(selectedVideos.size());
                    }
                    allSelected = true;
                    selectStatusView.setText(R.string.unselect_all);
                }

                // Redrawing rebinds every row, which is how the tick marks follow the new
                // selection.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * musterType is "2" for songs or "1" for videos. It types both the picker and the input dialog
     * opened from its header.
     */
    private void showMusterDialog(final String musterType) {
        // Each picked item is added on its own, so one failing insert does not stop the others.
        // The category then gets a single change event.
        try {
            MusterPickDialog musterPickDialog = new MusterPickDialog(this, new MusterPickDialog.OnMusterPickListener() {
                @Override
                public void onMusterSelected(CategoryItem category) {
                    showProgress(getString(R.string.thread_working));
                    if (type.equals("music")) {
                        for (Song song : selectedSongs) {
                            try {
                                MusicDatabase.getInstance(getApplicationContext()).addSongToMenu(song, category.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SongStateHub.getInstance().dispatchMusterChanged(category.getId());
                    } else if (type.equals("video")) {
                        for (Video video : selectedVideos) {
                            try {
                                MusicDatabase.getInstance(getApplicationContext()).addVideoToMenu(video, category.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SongStateHub.getInstance().dispatchMusterChanged(category.getId());

                    }
                    dismissProgress();
                }

                @Override
                public void onHeaderClicked() {
                    Dialogs.showDefaultInputDialog(ManagerActivity.this, musterType, false, null);
                }
            });
            musterPickDialog.withType(musterType);
            musterPickDialog.show();
        } catch (WindowManager.BadTokenException | SecurityException ex) {
            onOverlayPermissionNeeded();
        }
    }

    /**
     * Flips one song's selection and its tick mark. Removing a song always clears allSelected,
     * while adding one checks whether the selection now covers the list. The title count is
     * refreshed either way.
     */
    private void toggleSong(Song selected, ImageView selectTag) {
        if (selectedSongs.contains(selected)) {
            selectedSongs.remove(selected);
            selectTag.setSelected(false);
            allSelected = false;
            selectStatusView.setText(R.string.select_all);
        } else {
            selectedSongs.add(selected);
            selectTag.setSelected(true);
            updateSongSelectState(selectedSongs, songs);
        }
        updateTitleCount(selectedSongs.size());
    }

    /**
     * Follows the same rules as toggleSong, for videos.
     */
    private void toggleVideo(Video selected, ImageView selectTag) {
        if (selectedVideos.contains(selected)) {
            selectedVideos.remove(selected);
            selectTag.setSelected(false);
            allSelected = false;
            selectStatusView.setText(R.string.select_all);
        } else {
            selectedVideos.add(selected);
            selectTag.setSelected(true);
            updateVideoSelectState(selectedVideos, videos);
        }
        updateTitleCount(selectedVideos.size());
    }

    private void setupRecycler() {
        // Only the first call builds the adapter and layout manager; later calls just redraw.
        if (adapter == null) {
            adapter = new ManagerAdapter();
            MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares counts only. With 5 songs shown, ticking the fifth gives 5 == 5, so allSelected
     * turns true and the label switches to unselect-all. A null list throws, the exception is
     * caught, and the state stays as it was.
     */
    private void updateSongSelectState(ArrayList<Song> selectedSongs, ArrayList<Song> songs) {
        try {
            if (selectedSongs.size() == songs.size()) {
                allSelected = true;
                selectStatusView.setText(R.string.unselect_all);
            } else {
                allSelected = false;
                selectStatusView.setText(R.string.select_all);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same count check as updateSongSelectState, for videos.
     */
    private void updateVideoSelectState(ArrayList<Video> selected, ArrayList<Video> videos) {
        try {
            if (selected.size() == videos.size()) {
                allSelected = true;
                selectStatusView.setText(R.string.unselect_all);
            } else {
                allSelected = false;
                selectStatusView.setText(R.string.select_all);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void updateTitleCount(int count) {
        // The count is filled into the title format string, so 3 ticked items show 3.
        titleView.setText(String.format(getString(R.string.manager_select_title), count));
    }

    /**
     * Takes a View so it fits a layout onClick handler, and acts like the system back key.
     */
    public void onBackButton(View view) {
        onBackPressed();
    }

    /**
     * Rows are read straight from songs or videos by position, with the list chosen by type on
     * each call, so the adapter keeps no data of its own.
     */
    private class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ItemViewHolder> {

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            if (type.equals("music")) {
                final Song song = songs.get(position);
                // Null titles and subtitles show as empty text. The tick mirrors whether the song
                // is in selectedSongs.
                holder.titleView.setText(song.getTitle() == null ? "" : song.getTitle());
                holder.subtitleView.setText(song.getSubtitle() == null ? "" : song.getSubtitle());
                if (selectedSongs.contains(song)) {
                    holder.selectTag.setSelected(true);
                } else {
                    holder.selectTag.setSelected(false);
                }
                // A fresh listener is set on each bind, capturing this row's item and holder. A
                // recycled row therefore toggles the item it now shows.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSong(song, holder.selectTag);
                    }
                });
            } else if (type.equals("video")) {
                final Video video = videos.get(position);
                holder.titleView.setText(video.getTitle());
                // The video subtitle call is wrapped, so an exception there only leaves the
                // previous text in place.
                try {
                    holder.subtitleView.setText(video.getSubtitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (selectedVideos.contains(video)) {
                    holder.selectTag.setSelected(true);
                } else {
                    holder.selectTag.setSelected(false);
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleVideo(video, holder.selectTag);
                    }
                });
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_manager_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Unknown types and null lists both give 0 rows.
            if (type.equals("music")) {
                return songs != null ? songs.size() : 0;
            } else if (type.equals("video")) {
                return videos != null ? videos.size() : 0;
            }
            return 0;
        }


        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rootView;
            TextView titleView;
            TextView subtitleView;
            ImageView selectTag;

            ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rootView);
                selectTag = itemView.findViewById(R.id.tag_select);
                titleView = itemView.findViewById(R.id.title);
                subtitleView = itemView.findViewById(R.id.subtitle);
            }
        }
    }

}
