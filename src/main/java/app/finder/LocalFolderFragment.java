/*
 * Shows the songs held in AppState grouped into one list row per artist, album or parent folder,
 * chosen by the integer given to newInstance. onCreate reads that integer, onActivityCreated binds
 * the views and starts loadSongs, which builds the group map on an io thread and hands it to
 * showGroups on the main thread. The map lives in the groups field and is shared by the grouping
 * code, the adapter and the delete path in showGroupMenu. The pending Rx subscription is kept in
 * one field so a new load, a finished load or onDestroyView can dispose it.
 */
package app.finder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.LocalMusicDetailActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.media.tools.Dialogs;
import app.media.tools.MediaDeleter;
import app.event.SongHub;
import app.event.SongStateHub;
import app.util2.model.CategoryItem;
import app.music.database.MusicDatabase;
import app.ui.ProgressFragment;
import app.ui.adapter.LocalMusicAdapter;
import app.util2.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LocalFolderFragment extends ProgressFragment {

    public RecyclerView recyclerView;
    public ProgressBar loadingView;
    public ImageView emptyView;

    /**
     * 0 groups by artist, 1 by album, 2 by parent folder name; set in onCreate before any load.
     */
    public int groupType = 0;
    /**
     * Replaced with a new map by each grouping pass for types 0 to 2; showGroups and the delete
     * path work on whatever map it holds at that time.
     */
    public Map<String, ArrayList<Song>> groups = null;
    public LocalMusicAdapter adapter = null;
    public Disposable subscription = null;

    public LocalFolderFragment() {
    }

    /**
     * The type travels in the arguments bundle so it is still there when the system recreates the
     * fragment; onCreate reads it back with a default of 0.
     */
    public final static LocalFolderFragment newInstance(int type) {
        LocalFolderFragment fragment = new LocalFolderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null or empty map shows the empty view and stops. The first non-empty call builds the
     * adapter, its listener and the layout manager; later calls only hand the new map to setData,
     * so the listener set here stays for the fragment's lifetime.
     */
    public final void showGroups(Map<String, ArrayList<Song>> groups) throws NullPointerException {
        if (groups == null) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;
        }

        if (groups.size() <= 0){
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;
        }

        if (adapter == null) {
            adapter = new LocalMusicAdapter(getContext(), groups, true);
            adapter.setListener(new LocalMusicAdapter.LocalMusicListener() {
                @Override
                public void onMenuClick(String category, int position, Song item, final ArrayList<Song> songs) {
                    // The group key and row position are passed on so the delete path can drop
                    // that group from the map and the adapter.
                    showGroupMenu(category, position, songs);
                }

                @Override
                public void onItemClick(String category, int position, Song item, ArrayList<Song> songs, String title) {
                    try {
                        // The group's songs go through AppState; only the title rides in the
                        // intent.
                        AppState.getInstance().setFavoriteSongs(songs);

                        startActivity(new Intent(LocalFolderFragment.this.getContext(), LocalMusicDetailActivity.class)
                                .putExtra("name", title));
                        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(getContext(), null, groups, true);
        }

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound before loadSongs because it touches loadingView and emptyView at once.
        bindViews();

        try {
            loadSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before any view exists, so the first loadSongs already sees the requested
        // grouping.
        groupType = getArguments().getInt("type", 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music_folder, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposes a grouping still in flight so its result is not delivered to views being torn
        // down.
        disposeSafely(subscription);

        super.onDestroyView();
    }

    /**
     * Opens the group's menu. Picking a menu adds every song of the group
     * to it; onDelete deletes every song file of the group and drops the group; onNewMuster opens
     * the input dialog.
     */
    public final void showGroupMenu(final String name, final int position, final ArrayList<Song> songs) {
        try {
            Dialogs.showSongOptionsDialog(getContext(), false, new Dialogs.SongOptionsWithDownloadCallback() {
                @Override
                public void onResult(CategoryItem muster) {
                    try {
                        loadingView.setVisibility(View.VISIBLE);

                        for (Song song : songs) {
                            // Songs are added one by one on the calling thread with the chosen
                            // menu's id, and a single change event is sent after all adds.
                            MusicDatabase.getInstance(getContext().getApplicationContext()).addSongToMenu(song, muster.getId());
                        }

                        SongStateHub.getInstance().dispatchMusterChanged(muster.getId());

                        loadingView.setVisibility(View.GONE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNewMuster() {
                    Dialogs.showDefaultInputDialog(getContext(), "2", false, null);
                }

                @Override
                public void onDelete() {
                    try {
                        loadingView.setVisibility(View.VISIBLE);

                        // Each delete has its own catch, so one failing file does not stop the
                        // others from being deleted.
                        for (Song song : songs) {
                            try {
                                MediaDeleter.deleteSong(getContext(), song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The map entry is removed by key and the adapter row by the position
                        // passed in from onMenuClick.
                        groups.remove(name);
                        if (adapter != null)
                            adapter.notifyItemRemoved(position);

                        // The deleted songs are broadcast through SongHub together with groupType.
                        SongHub.getInstance().dispatchSongsDeleted(groupType, songs);

                        loadingView.setVisibility(View.GONE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onShare() {
                }

                @Override
                public void onError() {

                }
            });
        } catch (WindowManager.BadTokenException e) {
            showPermissionDialog();
        } catch (SecurityException e) {
            showPermissionDialog();
        }
    }

    // Groups the songs by artist (0), album (1) or parent folder (2) off the main thread.
    public final void loadSongs() throws Exception {
        // Songs are read from AppState on each call, so reload sees whatever list is stored there
        // now; a null or empty list shows the empty view and skips grouping.
        final ArrayList<Song> songs = AppState.getInstance().getSongs();
        if (songs == null) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;
        }

        if (songs.size() <= 0){
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;
        }

        // groups is rebuilt from scratch on each load. Within a group songs keep input order, but
        // HashMap does not keep group order. For example, with type 2, /a/x/1.mp3, /a/x/2.mp3 and
        // /b/x/3.mp3 all land in one "x" group, because only the folder name is the key.
        // An earlier grouping still running is dropped, so its finally cannot dispose this one.
        disposeSafely(subscription);
        // Observable.just emits groupType once; map runs on Schedulers.io and the Consumer runs on
        // the main thread.
        subscription = Observable.just(groupType)
            .map(new Function<Integer, Map<String, ArrayList<Song>>>() {
                @Override
                public Map<String, ArrayList<Song>> apply(final Integer type) throws Exception {
                    // apply reads the groupType field rather than its argument; both hold the same
                    // value. For a value other than 0, 1 or 2 no branch runs and the current
                    // groups field is returned unchanged.
                    if (groupType == 0) {
                        groups = new HashMap<>();

                        for (Song song : songs) {
                            // For artists A, B, A this yields A with songs 1 and 3 and B with song
                            // 2. A null artist is a valid HashMap key, so all such songs share one
                            // group.
                            if (groups.containsKey(song.getArtist())) {
                                final ArrayList<Song> songList = groups.get(song.getArtist());
                                songList.add(song);
                            } else {
                                ArrayList<Song> list = new ArrayList<>();
                                list.add(song);
                                groups.put(song.getArtist(), list);
                            }
                        }
                    } else if (groupType == 1) {
                        groups = new HashMap<>();

                        for (Song song : songs) {
                            if (groups.containsKey(song.getAlbum())) {
                                final ArrayList<Song> songList = groups.get(song.getAlbum());
                                songList.add(song);
                            } else {
                                ArrayList<Song> list = new ArrayList<>();
                                list.add(song);
                                groups.put(song.getAlbum(), list);
                            }
                        }
                    } else if (groupType == 2) {
                        groups = new HashMap<>();

                        for (Song song : songs) {
                            // Only the immediate parent directory's name is used, so
                            // /sdcard/Music/Rock/a.mp3 is grouped under "Rock".
                            File songFile = new File(song.getPath());
                            String parentName = songFile.getParentFile().getName();

                            if (groups.containsKey(parentName)) {
                                final ArrayList<Song> songList = groups.get(parentName);
                                songList.add(song);
                            } else {
                                final ArrayList<Song> songList = new ArrayList<>();
                                songList.add(song);
                                groups.put(parentName, songList);
                            }
                        }
                    }

                    return groups;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, ArrayList<Song>>>() {
                @Override
                public void accept(final Map<String, ArrayList<Song>> groups) throws Exception {
                    try {
                        // The field is passed rather than the parameter; they are the same map
                        // because apply returns the field.
                        showGroups(LocalFolderFragment.this.groups);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } finally {
                        // Disposing in finally releases the finished subscription whether or not
                        // showGroups threw.
                        disposeSafely(subscription);
                    }
                }
            });
    }

    /**
     * Must run after onCreateView has set rootView, and before loadSongs or showGroups touch these
     * views.
     */
    public final void bindViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        loadingView = rootView.findViewById(R.id.rootLoadingView);

        emptyView = rootView.findViewById(R.id.layoutEmpty);
    }

    /**
     * Re-runs the whole load from AppState and swallows any exception; loadSongs disposes a
     * grouping still running before starting a new one.
     */
    public void reload() {
        try {
            loadSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
