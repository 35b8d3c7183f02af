/*
 * Builds the personal library screen: counts of local songs, local videos, recently played and
 * downloaded songs, and a list of the user's song menus. onActivityCreated binds the views and
 * click handlers, starts the background media scans and repository loads, writes the two default
 * menus and then loads the menu list. Each result arrives in a callback that stores the song or
 * video list in a field and writes the matching count text, and onClick hands those fields to
 * AppState before starting the matching activity. While its view exists the fragment is registered
 * with SongStateHub and SongHub, so deletions, rescans, menu changes and playback changes update
 * the counts and the list in place.
 */
package app.finder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.LocalMusicActivity;
import com.quatetix.music.free.music.download.LocalVideoActivity;
import com.quatetix.music.free.music.download.MusicDownloadActivity;
import com.quatetix.music.free.music.download.MusterActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.RecentlyPlayedActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.api.AppSession;
import app.api.MusicRepository;
import app.dialog.MusterDialog;
import app.event.SongHub;
import app.event.SongStateHub;
import app.media.tools.Dialogs;
import app.media.tools.ItemActionListener;
import app.media.tools.MediaLoader;
import app.util2.model.CategoryItem;
import app.music.database.MusicDatabase;
import app.ui.ProgressFragment;
import app.ui.adapter.MusterAdapter;
import app.util2.AppState;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * One object serves as the click listener for every tappable row and as the listener for both
 * hubs, so hub events and taps all act on the same fields below.
 */
public class MineFragment extends ProgressFragment implements View.OnClickListener,
        SongStateHub.SongStateListener, SongHub.SongListener {

    /**
     * Each label shows the localExtraMsg format filled with the size of one list, for example 12
     * songs giving the argument "12".
     */
    public TextView downloadTitle, localMusicTitle, localVideoTitle, recentlyPlayTitle;

    public RelativeLayout downloadLayout;
    /**
     * Stays null until the first local music scan delivers, and onClick passes it to AppState as
     * it stands, so a tap before then hands over null.
     */
    public ArrayList<Song> songs = null;
    public ArrayList<Video> videos = null;
    /**
     * Built once per view by loadMusters and reused by later loads; null until the first non-empty
     * category load.
     */
    public MusterAdapter adapter = null;
    public RecyclerView recyclerView;

    /**
     * The single list object given to the adapter; reloads clear and refill it instead of
     * replacing it, so the adapter and this field keep pointing at the same rows.
     */
    public ArrayList<CategoryItem> items = null;

    // for dispose
    public Disposable localMusicSubscription = null, localVideoSubscription = null;

    // Default music and video lists
    public final void insertDefaultMusters() {
        // Runs on every onActivityCreated, before loadMusters, so both default menus are
        // written each time the view is rebuilt.
        MusicDatabase.getInstance(getContext().getApplicationContext()).insertSongMenu("__default_music_set__",
                "-2", "2", "1");
        MusicDatabase.getInstance(getContext().getApplicationContext()).insertSongMenu("__default_mv_set__",
                "-1", "1", "1");
    }

    /**
     * Asks the repository for the menu categories; a null or empty result returns early, so the
     * rows already on screen stay as they were.
     */
    public final void loadMusters() {
        MusicRepository.loadCategories(getContext(), null, new MusicRepository.CategoryCallback() {
            @Override
            public void onSuccess(ArrayList<CategoryItem> arrayList) {
                if(arrayList == null) return;
                if(arrayList.size() <= 0) return;
                if(items == null) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }
                items.addAll(arrayList);
                // The adapter, its listener and the RecyclerView setup are built on the first
                // non-empty load of each view; later loads only hand the refilled list over.
                if(adapter == null || recyclerView.getAdapter() == null) {
                    // The adapter receives the same items list, so the remove in onDelete followed
                    // by setItems(items) hands it the very list it already holds.
                    adapter = new MusterAdapter(getContext(), items);
                    adapter.setListener(new ItemActionListener() {
                        @Override
                        public void onMenuClick(int position, Object item) {
                            try {
                                // Showing a dialog after the window has gone throws
                                // BadTokenException, so both window errors are routed to
                                // showPermissionDialog instead of crashing.
                                MusterDialog dialog = new MusterDialog(getContext(), new MusterDialog.MusterListener() {
                                    @Override
                                    public void onDelete() {
                                        try {
                                            // The listener item is cast here, so onMenuClick must
                                            // only ever receive CategoryItem objects.
                                            CategoryItem categoryItem = (CategoryItem) item;
                                            // The menu row is deleted first, then its member rows
                                            // by type: "1" clears its videos and "2" clears its
                                            // songs, while any other type only loses the menu row.
                                            MusicDatabase.getInstance(getContext().getApplicationContext())
                                                    .deleteSongMenu(categoryItem.getId());
                                            if(categoryItem.getType().equals("1")) {
                                                MusicDatabase.getInstance(getContext().getApplicationContext())
                                                        .deleteVideosByMenu(categoryItem.getId());
                                            } else if(categoryItem.getType().equals("2")) {
                                                MusicDatabase.getInstance(getContext().getApplicationContext())
                                                        .deleteSongsByMenu(categoryItem.getId());
                                            }
                                            // The row is dropped locally instead of reloading the
                                            // categories, and setItems then redraws from the
                                            // shortened list.
                                            items.remove(categoryItem);
                                            adapter.setItems(items);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                showPermissionDialog();
                            } catch (SecurityException e) {
                                showPermissionDialog();
                            }
                        }

                        @Override
                        public void onItemClick(int position, Object item) {
                            // The Intent carries no extras, so the tapped menu reaches
                            // MusterActivity only through the AppState payload set here.
                            AppState.getInstance().setPayload(item);
                            startActivity(new Intent(getContext(), MusterActivity.class));
                            // Called after startActivity so the custom open animation replaces the
                            // default transition of that launch.
                            getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                        }
                    });
                    // This setup happens only on the first build for a view; a later load with an
                    // adapter already attached skips it.
                    MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                    // Nested scrolling is off so an enclosing scroll container handles scrolling,
                    // and fixed size is off because the row count changes with each load and
                    // delete.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                }
            }

            // A failed category load changes nothing on screen.
            @Override
            public void onError() {

            }
        });
    }

    /**
     * Must run before bindClickListeners, which uses downloadLayout, and before any load whose
     * callback writes to these views.
     */
    public final void bindViews() {
        downloadLayout = rootView.findViewById(R.id.layoutDownload);
        localMusicTitle = rootView.findViewById(R.id.localMusicTitleExtra);
        localVideoTitle = rootView.findViewById(R.id.localVideoTitleExtra);
        recentlyPlayTitle = rootView.findViewById(R.id.recentlyPlayTitleExtra);
        downloadTitle = rootView.findViewById(R.id.downloadTitleExtra);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Loads the songs the repository returns for "1" and shows their count; the same call is
     * repeated on every onDownloadsChanged event.
     */
    public final void loadDownloadCount() {
        // show count
        MusicRepository.loadSongs(getContext(), "1", new MusicRepository.SongsCallback() {
            @Override
            public void onSuccess(ArrayList<Song> arrayList) {
                try {
                    downloadTitle.setText(String.format(getString(R.string.localExtraMsg), ""+arrayList.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A separate try, so a failed text update does not also skip the visibility
                // change.
                try {
                    // The download row is shown when the list is non-empty, or when it is empty
                    // and the session is unlocked; with 0 songs and a locked session its
                    // visibility is left untouched.
                    if(arrayList.size() > 0) {
                        downloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        if(AppSession.getInstance().isUnlocked()) {
                            downloadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Runs the media query on an io thread and delivers the list on the main thread; the true
     * value from just is the flag handed to querySongsWithFilter.
     */
    public final void loadLocalMusicAsync() {
        // An earlier scan still running is dropped, so its finally cannot dispose this one.
        disposeSafely(localMusicSubscription);
        localMusicSubscription = Observable.just(true)
                .map(new Function<Boolean, ArrayList<Song>>() {
                    @Override
                    public ArrayList<Song> apply(Boolean flag) throws Exception {
                        return MediaLoader.querySongsWithFilter(getContext().getApplicationContext(), flag);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Song>>() {
            @Override
            public void accept(ArrayList<Song> arrayList) throws Exception {
                try {
                    // This list is what onClick hands to LocalMusicActivity, and what onSongDeleted
                    // and onSongsDeleted shrink later.
                    songs = arrayList;
                    localMusicTitle.setText(String.format(getString(R.string.localExtraMsg), ""+arrayList.size()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                finally {
                    // The stream emits a single value, so the subscription is done once this
                    // result is handled.
                    disposeSafely(localMusicSubscription);
                }
            }
        });
    }

    /**
     * Same pattern as the music scan; the "video" value only triggers the map and apply ignores
     * it.
     */
    public final void loadLocalVideosAsync() {
        localVideoSubscription = Observable.just("video")
                .map(new Function<String, ArrayList<Video>>() {
                    @Override
                    public ArrayList<Video> apply(String v) throws Exception {
                        return MediaLoader.queryVideos(getContext().getApplicationContext());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Video>>() {
            @Override
            public void accept(ArrayList<Video> arrayList) throws Exception {
                try {
                    // This list is what onClick hands to LocalVideoActivity and what onVideoDeleted
                    // shrinks later.
                    videos = arrayList;
                    localVideoTitle.setText(String.format(getString(R.string.localExtraMsg), ""+arrayList.size()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                finally {
                    // Disposed after its single result, matching the music scan.
                    disposeSafely(localVideoSubscription);
                }
            }
        });
    }

    /**
     * Only the song callback updates the label; video results and errors are ignored.
     */
    public final void loadRecentlyPlayedCount() {
        MusicRepository.loadRecentSongs(getContext(), new MusicRepository.SongListCallback() {
            @Override
            public void onSongs(ArrayList<Song> arrayList) {
                try {
                    recentlyPlayTitle.setText(String.format(getString(R.string.localExtraMsg), ""+arrayList.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideos(ArrayList<Video> arrayList) {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the local music and video rows pass data, through AppState,
        // while the other rows start their activity with nothing attached.
        switch (v.getId()) {
            case R.id.layoutLocalMusic:
                AppState.getInstance().setSongs(songs);
                startActivity(new Intent(getContext(), LocalMusicActivity.class));
                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                break;
            case R.id.layoutLocalVideo:
                AppState.getInstance().setVideos(videos);
                startActivity(new Intent(getContext(), LocalVideoActivity.class));
                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                break;
            case R.id.layoutRecentlyPlay:
                startActivity(new Intent(getContext(), RecentlyPlayedActivity.class));
                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                break;
            case R.id.layoutDownload:
                startActivity(new Intent(getContext(), MusicDownloadActivity.class));
                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                break;
            case R.id.addSongMenu:
                // Dialog window failures are routed to showPermissionDialog, as in the menu dialog
                // above.
                try {
                    Dialogs.showDefaultInputDialog(getContext(), "2", true, null);
                } catch (WindowManager.BadTokenException e) {
                    showPermissionDialog();
                } catch (SecurityException e) {
                    showPermissionDialog();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is not declared here, so it belongs to ProgressFragment; bindViews and
        // bindClickListeners look views up in it.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Paired with the removals in onDestroyView, so the fragment stays registered with both
        // hubs only between view creation and view destruction.
        SongStateHub.getInstance().addListener(this);
        SongHub.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: bindViews fills downloadLayout before bindClickListeners uses it, and
        // the default menus are inserted before loadMusters reads the categories.
        bindViews();
        bindClickListeners();
        loadLocalMusicAsync();
        loadLocalVideosAsync();
        loadRecentlyPlayedCount();
        loadDownloadCount();
        insertDefaultMusters();
        loadMusters();
        setupExtras();
    }

    /**
     * Empty and not final, unlike the other setup methods, so a subclass can add its own setup
     * after every load has started.
     */
    public void setupExtras() {

    }

    @Override
    public void onDestroyView() {
        // Both subscriptions are disposed before super.onDestroyView, so a scan result still
        // pending is not delivered to views that are going away.
        disposeSafely(localMusicSubscription);
        disposeSafely(localVideoSubscription);
        super.onDestroyView();
        SongStateHub.getInstance().removeListener(this);
        SongHub.getInstance().removeListener(this);
    }

    public final void bindClickListeners() {
        rootView.findViewById(R.id.layoutLocalMusic).setOnClickListener(this);
        rootView.findViewById(R.id.layoutLocalVideo).setOnClickListener(this);
        rootView.findViewById(R.id.layoutRecentlyPlay).setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        rootView.findViewById(R.id.addSongMenu).setOnClickListener(this);
    }

    @Override
    public void onMusterChanged(String musterId) {
        // Before the first successful category load the adapter is null and the change event is
        // dropped.
        if(adapter != null)
            adapter.notifyItemChangedById(musterId);
    }

    @Override
    public void onMusterCreated() {
        // A created menu is not added locally; the whole category list is reloaded and refills
        // items.
        loadMusters();
    }

    @Override
    public void onDownloadsChanged() {
        loadDownloadCount();
    }

    @Override
    public void onMusterChangedByName(String name) {
        if(adapter != null)
            adapter.notifyItemChangedByName(name);
    }

    @Override
    public void onSongChanged(Song song, boolean change) {
        // The repository updates the recent list with the song and the change flag and returns the
        // resulting list, whose size becomes the recently played count.
        MusicRepository.updateRecent(getContext(), song, change, new MusicRepository.SongListCallback() {
            @Override
            public void onSongs(ArrayList<Song> arrayList) {
                try {
                    recentlyPlayTitle.setText(String.format(getString(R.string.localExtraMsg), ""+arrayList.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideos(ArrayList<Video> arrayList) {

            }

            @Override
            public void onError() {

            }
        });

    }

    @Override
    public void onLocalMusicRescanned() {
        // Starts a fresh scan; the earlier subscription is disposed inside loadLocalMusicAsync
        // before the new one begins.
        loadLocalMusicAsync();
    }

    @Override
    public void onSongDeleted(Song song) {
        try {
            // Before the first scan delivers, songs is null and the event is ignored; otherwise,
            // for example, 10 songs minus one deleted gives the label "9".
            if(songs != null) {
                if(song != null) {
                    // The deleted song is taken out of the local list; with a
                    // null song only the count is refreshed.
                    songs.remove(song);
                }
                localMusicTitle.setText(String.format(getString(R.string.localExtraMsg), ""+songs.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoDeleted(Video video) {
        try {
            // Same handling as onSongDeleted, applied to the video list and its label.
            if(videos != null) {
                if(video != null) {
                    // The deleted video is taken out of the local list; with a
                    // null video only the count is refreshed.
                    videos.remove(video);
                }
                localVideoTitle.setText(String.format(getString(R.string.localExtraMsg), ""+videos.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSongsDeleted(int position, ArrayList<Song> deleted) {
        // The repository removes the deleted songs from the current list and returns the
        // remainder, which replaces songs; onSongDeleted(null) then only refreshes the count
        // before the position is passed on through SongHub.
        MusicRepository.removeSongs(songs, deleted, new MusicRepository.SongsCallback() {
            @Override
            public void onSuccess(ArrayList<Song> arrayList) {
                songs = arrayList;
                onSongDeleted(null);
                SongHub.getInstance().dispatchPositionChanged(position);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Position changes need no action on this screen.
     */
    @Override
    public void onPositionChanged(int position) {

    }
}
