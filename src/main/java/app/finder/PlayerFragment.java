/*
 * Shows a song browser with a horizontal catalog list above a pager of song covers, and drives the
 * shared player from its controls. Data flows loadCatalog → bindCatalog → loadSongs → setupPager,
 * and each asynchronous result is posted to the main thread before it touches the views. The
 * fragment registers as a PlaybackListener while its view exists, and the player's state, song and
 * progress events are mirrored only while AppState's cancelled flag is set. The songs list and
 * currentIndex are shared by the pager, the title views and the player calls. Favorites are kept
 * in the "__default_music_set__" menu through MusicRepository.
 */
package app.finder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.EqualizerActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.api.ApiClient;
import app.api.AppSession;
import app.api.Catalog;
import app.api.MusicRepository;
import app.dialog.PlayListDialog;
import app.player.PlaybackListeners;
import app.ui.ProgressFragment;
import app.ui.adapter.CatalogAdapter;
import app.ui.adapter.ItemCallback;
import app.util2.AppInfo;
import app.util2.AppState;
import app.util2.JsonUtil;
import app.util2.MainHandler;
import app.util2.Prefs;
import app.event.SongStateHub;
import app.util2.model.FindMenuItem;
import app.imageloader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayerFragment extends ProgressFragment implements View.OnClickListener, PlaybackListeners.PlaybackListener {
    /**
     * Catalogs taken from AppSession once loading finishes; it stays null until then, and
     * bindCatalog ignores null or empty lists.
     */
    public ArrayList<Catalog> catalogItems = null;
    /**
     * Holds the songs of the selected catalog: the pager shows them, showCurrentSong indexes them,
     * and togglePlay and setupPager hand this same list to the player; loadSongs replaces it as a
     * whole rather than editing it.
     */
    public ArrayList<Song> songs = new ArrayList<>();
    public View contentView;
    public FrameLayout container;
    public ImageView powerButton;
    public ImageView heartButton;
    public TextView titleView;
    public TextView subtitleView;
    public TextView currentTimeView;
    public SeekBar progressBar;
    public TextView totalTimeView;
    public ImageView playModeButton;
    public String playMode;
    /**
     * Position in songs of the shown song; the pager, onSongChanged and setupPager all write it,
     * and playItem uses it as an index into the player's list.
     */
    public int currentIndex = 0;
    public ImageView playStatusButton;
    public Song currentSong = null;
    public LinearLayout placeHolder;
    public RecyclerView catalogList;
    public ViewPager coverPager;
    /**
     * Cached result of the last favorite lookup or toggle; toggleFavorite uses it to choose
     * between removing and adding.
     */
    public boolean favorite = false;
    /**
     * Last maximum given to the seek bar; starting at -1 makes the first setMaxProgress(0) call
     * apply instead of being skipped as unchanged.
     */
    public int maxProgress = -1;
    public CoverPagerAdapter pagerAdapter = null;
    public CatalogAdapter catalogAdapter = null;

    /**
     * Loads all repository data, then binds the catalogs and fetches the first catalog's songs;
     * exceptions thrown while starting the load are only printed.
     */
    public final void loadCatalog() {
        try {
            MusicRepository.loadAllData(getContext(), new MusicRepository.DataCallback() {
                @Override
                public void onLoaded(String cacheKey, String tableName, ArrayList<FindMenuItem> items) {
                    // View updates are posted to the UI thread; the fragment may be detached by
                    // then, so the post does not go through its activity.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) {
                                return;
                            }
                            // The catalogs are read from AppSession, not from the callback's
                            // arguments, so this relies on loadAllData having filled the session
                            // before onLoaded runs.
                            catalogItems = AppSession.getInstance().getSongs();
                            bindCatalog(catalogItems);
                            // The first catalog's songs are loaded at once, so the pager has
                            // content before the user picks a catalog.
                            if (catalogItems != null && catalogItems.size() > 0) {
                                Catalog catalog = catalogItems.get(0);
                                loadSongs(catalog);
                            }
                        }
                    });
                }

                @Override
                public void onError() {

                }

                @Override
                public void onStatus(String status) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies the player's current state through the same path as a live onPlayStateChanged event,
     * including its check of the AppState flag.
     */
    public void syncPlayStatus() {
        onPlayStateChanged(App.getInstance().initPlayerManager().getPlayState());
    }

    /**
     * Builds one cover ImageView per song, reading the fragment's songs field directly, so that
     * field must be replaced before notifyDataSetChanged is called.
     */
    public class CoverPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (songs == null) {
                return 0;
            }
            return songs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so a page matches
            // its key only by identity.
            return view == object;
        }

        // Forces every page to be rebuilt whenever the song list is refreshed
        @Override
        public int getItemPosition(Object object) {
            if (songs != null && songs.size() > 0) {
                return POSITION_NONE;
            }
            // With no songs, the PagerAdapter default (POSITION_UNCHANGED) keeps the existing
            // pages.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new center-cropped ImageView loaded from the song's cover URL and
            // added to the pager before it is returned.
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Song item = songs.get(position);
            String cover = item.getCoverUrl();
            ImageLoader.loadCentered(getContext(), cover, view);
            container.addView(view);
            return view;
        }
    }

    /**
     * Creates the catalog adapter on the first non-empty list and only swaps its items on later
     * calls; null or empty lists leave the list as it is.
     */
    public void bindCatalog(ArrayList<Catalog> list) {
        if (list == null) {
            return;
        }
        if (list.size() <= 0) {
            return;
        }
        // catalogList is found in onViewCreated; if this runs before that, nothing is bound and
        // the adapter is not created.
        if (catalogList != null) {
            if (catalogAdapter == null) {
                catalogAdapter = new CatalogAdapter(list, false);
                catalogAdapter.setListener(new ItemCallback<Catalog>() {
                    @Override
                    public void onItemSelected(int position, Catalog item) {
                        onCatalogSelected(item);
                    }
                });
                // Catalogs scroll sideways, and a pick is forwarded to onCatalogSelected, which
                // marks it and loads its songs.
                LinearLayoutManager layoutManager = new MyLinearLayoutManager(catalogList.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                catalogList.setLayoutManager(layoutManager);
                catalogList.setAdapter(catalogAdapter);
            } else {
                // Reusing the adapter keeps the list's layout manager and listener, which are set
                // up only once.
                catalogAdapter.setItems(list);
            }
        }
    }

    /**
     * Requests page 1 with up to 150 songs of the catalog's sheet; onError and exceptions while
     * starting the request are silently ignored, so the previous songs stay shown.
     */
    public final void loadSongs(Catalog catalog) {
        try {
            ApiClient.fetchSongSheet(getContext(), catalog.id, 1, 150, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // If the text is not a JSON array, array stays null and that null is
                            // what parseSongs receives.
                            JSONArray array = null;
                            try {
                                array = new JSONArray(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The new list must be in place before setupPager, because the adapter
                            // and the player calls read this field.
                            songs = JsonUtil.parseSongs(array);
                            setupPager();
                        }
                    });
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Forwards to the player only while the AppState flag is set; otherwise the button does
     * nothing.
     */
    public final void playNext() {
        if (AppState.getInstance().isCancelled()) {
            App.getInstance().initPlayerManager().sendCommand(4);
        }
    }

    public final void playPrevious() {
        if (AppState.getInstance().isCancelled()) {
            App.getInstance().initPlayerManager().sendCommand(3);
        }
    }

    /**
     * Shows songs[currentIndex] and refreshes the heart; an empty list or an out-of-range index is
     * caught and printed, leaving the old text.
     */
    public final void showCurrentSong() {
        try {
            currentSong = songs.get(currentIndex);
            checkFavorite(currentSong);
            titleView.setText(currentSong.getTitle());
            subtitleView.setText(currentSong.getArtist());
            // Resets the bar to 0 of 0 until onProgress reports the new song's position and
            // duration.
            setMaxProgress(0);
            setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips work when max equals the cached value: after showCurrentSong sets 0, the first
     * onProgress with duration 180 updates the bar and label once, and each later event with 180
     * returns early.
     */
    public final void setMaxProgress(int max) {
        try {
            if (max == maxProgress) {
                return;
            }
            maxProgress = max;
            progressBar.setMax(max);
            totalTimeView.setText(AppInfo.formatTime(max));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * On first use, creates the pager adapter and a page listener; later calls just refresh the
     * pages. Each call then returns to the first song and, when this screen owns playback and the
     * player is playing, restarts playback from the new list.
     */
    public final void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new CoverPagerAdapter();
            coverPager.setAdapter(pagerAdapter);
            // This runs with whatever currentIndex holds before the reset below, which is 0 on a
            // fresh fragment.
            showCurrentSong();
            coverPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int index) {
                    try {
                        currentIndex = index;
                        showCurrentSong();
                        if (AppState.getInstance().isCancelled() && App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                            if (!App.getInstance().initPlayerManager().getCurrentSong().getId().equals(songs.get(currentIndex).getId())) {
                                // The pager index is used as a position in the player's own list.
                                // This holds only while that list is this fragment's songs, as
                                // handed over by setPlaylist.
                                App.getInstance().initPlayerManager().playItem(currentIndex);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // A new song list always starts at its first cover, whichever page was shown before.
        currentIndex = 0;
        coverPager.setCurrentItem(currentIndex);
        if (songs != null && songs.size() > 0) {
            Song first = songs.get(0);
            checkFavorite(first);
            titleView.setText(first.getTitle());
            subtitleView.setText(first.getArtist());
        }

        // Switching catalogs while this screen is playing hands the new list to the player and
        // starts its first item, so the player's list and the pager stay aligned.
        if (AppState.getInstance().isCancelled() && App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
            App.getInstance().initPlayerManager().setPlaylist(songs);
            App.getInstance().initPlayerManager().playItem(0);
            AppState.getInstance().setCancelled(true);
            playStatusButton.setSelected(true);
        }
    }

    /**
     * Maps the three known mode strings to icons; any other value leaves the current icon.
     */
    public final void updatePlayModeIcon() {
        if (playMode.equals("music_cycle_play")) {
            playModeButton.setImageResource(R.mipmap.mode_cycle);
        } else {
            if (playMode.equals("music_random_play")) {
                playModeButton.setImageResource(R.mipmap.mode_random);
            } else {
                if (playMode.equals("music_single_play")) {
                    playModeButton.setImageResource(R.mipmap.mode_simple_cycle);
                }
            }
        }
    }

    /**
     * Moves the bar and the elapsed-time label together; a null view (before onViewCreated) is
     * caught and printed.
     */
    public final void setProgress(int progress) {
        try {
            progressBar.setProgress(progress);
            currentTimeView.setText(AppInfo.formatTime(progress));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void updateHeartIcon() {
        if (favorite) {
            heartButton.setImageResource(R.mipmap.red_collect);
        } else {
            heartButton.setImageResource(R.mipmap.white_heart);
        }
    }

    /**
     * Looks the song up in the default favorites menu; the result callback updates favorite and
     * the heart icon.
     */
    public final void checkFavorite(Song song) {
        try {
            MusicRepository.checkEntry(getContext(), song.getId(), "__default_music_set__", new MusicRepository.BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    favorite = result;
                    updateHeartIcon();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes or adds currentSong in the default favorites menu depending on the cached flag; if
     * no song has been shown yet, currentSong is null and the resulting exception is only printed.
     */
    public final void toggleFavorite() {
        try {
            if (favorite) {
                MusicRepository.removeFromMenu(getContext(), currentSong.getId(), "__default_music_set__", new MusicRepository.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // A successful removal (result true) leaves the song not favorite, while a
                        // failed one keeps it favorite.
                        favorite = !result;
                        updateHeartIcon();
                        // Other screens listening for changes to this menu name are told to
                        // refresh after either outcome.
                        SongStateHub.getInstance().dispatchMusterChangedByName("__default_music_set__");
                    }
                });
            } else {
                MusicRepository.addSong(getContext(), currentSong, "__default_music_set__", new MusicRepository.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        favorite = result;
                        updateHeartIcon();
                        SongStateHub.getInstance().dispatchMusterChangedByName("__default_music_set__");
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op until placeHolder has been found in onViewCreated.
     */
    public void setPlayerBarVisible(boolean visible) {
        if (placeHolder != null) {
            placeHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void switchPlayMode() {
        try {
            // Modes rotate cycle → single → random → cycle. Each new mode is stored under the
            // music player's "play_mode" and handed to the player, and an unknown value leaves the
            // mode as it is.
            if (playMode.equals("music_cycle_play")) {
                Prefs.putValue(getContext(), "play_mode", "music_single_play");
                playMode = "music_single_play";
            } else if (playMode.equals("music_random_play")) {
                Prefs.putValue(getContext(), "play_mode", "music_cycle_play");
                playMode = "music_cycle_play";
            } else if (playMode.equals("music_single_play")) {
                Prefs.putValue(getContext(), "play_mode", "music_random_play");
                playMode = "music_random_play";
            }
            // The player is handed playMode even when it held an unknown value and was left
            // unchanged.
            App.getInstance().initPlayerManager().setPlayMode(playMode);
            updatePlayModeIcon();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the player bar, then either toggles the player's current playback or, if this screen
     * has not taken over yet, loads songs into the player at currentIndex and starts it.
     */
    public final void togglePlay() {
        try {
            setPlayerBarVisible(false);
            // While the flag is set, the player already holds this screen's list, so only a play
            // or pause command is sent.
            if (AppState.getInstance().isCancelled()) {
                if (App.getInstance().initPlayerManager().getPlayState().equals("PLAYING")) {
                    App.getInstance().initPlayerManager().sendCommand(2);
                } else {
                    App.getInstance().initPlayerManager().sendCommand(1);
                    AppState.getInstance().setCancelled(true);
                    playStatusButton.setSelected(true);
                }
            } else {
                // Taking over: the player gets this fragment's songs and position, and the flag is
                // set so later player events update this screen.
                App.getInstance().initPlayerManager().setPlaylist(songs);
                App.getInstance().initPlayerManager().playItem(currentIndex);
                App.getInstance().initPlayerManager().sendCommand(1);
                AppState.getInstance().setCancelled(true);
                playStatusButton.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the pick in the list before loading, so the highlight changes even if the song request
     * fails.
     */
    public void onCatalogSelected(Catalog item) {
        if (catalogAdapter != null) {
            catalogAdapter.setSelectedItem(item);
        }
        loadSongs(item);
    }

    @Override
    public void onPlayStateChanged(String status) {
        // Until this screen owns playback, the play button always shows as not playing, whatever
        // the player reports.
        if (!AppState.getInstance().isCancelled()) {
            playStatusButton.setSelected(false);
            return;
        }
        try {
            if (status.equals("PLAYING")) {
                playStatusButton.setSelected(true);
            } else {
                playStatusButton.setSelected(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSongChanged(Song song) {
        if (!AppState.getInstance().isCancelled()) {
            return;
        }
        try {
            // The index comes from Song.equals; a song not in this list keeps the current
            // position, and the pager is still set to it.
            int index = songs.indexOf(song);
            if (index >= 0) {
                currentIndex = index;
            }
            // Jumping without animation moves straight to the song; onPageSelected, if it fires,
            // finds the player already on that song.
            coverPager.setCurrentItem(currentIndex, false);
            showCurrentSong();
        } catch (Exception e) {

        }
    }

    @Override
    public void onProgress(int progress, int duration) {
        // Events from playback this screen does not own zero the bar but leave its maximum
        // unchanged.
        if (!AppState.getInstance().isCancelled()) {
            setProgress(0);
            return;
        }
        setProgress(progress);
        setMaxProgress(duration);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView and onViewCreated, so catalogList and coverPager
        // exist when the posted results run.
        loadCatalog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_fm, container, false);
        // Registration is paired with removal in onDestroyView, so events stop once the views go
        // away.
        PlaybackListeners.getInstance().addListener(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlaybackListeners.getInstance().removeListener(this);
        // The adapters belong to this view's pager and list; a recreated view gets new ones.
        pagerAdapter = null;
        catalogAdapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode must be read before updatePlayModeIcon runs below. It defaults to
        // "music_cycle_play", as in the music player.
        playMode = Prefs.getString(getContext(), "play_mode", "music_cycle_play");
        container = view.findViewById(R.id.container);
        powerButton = view.findViewById(R.id.tagPower);
        powerButton.setOnClickListener(this);
        heartButton = view.findViewById(R.id.tagHeart);
        heartButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        currentTimeView = view.findViewById(R.id.current_progress);
        progressBar = view.findViewById(R.id.seekbar);
        totalTimeView = view.findViewById(R.id.total_length);
        playModeButton = view.findViewById(R.id.play_mode);
        playModeButton.setOnClickListener(this);
        view.findViewById(R.id.playPre).setOnClickListener(this);
        playStatusButton = view.findViewById(R.id.playStatus);
        playStatusButton.setOnClickListener(this);
        view.findViewById(R.id.playNext).setOnClickListener(this);
        view.findViewById(R.id.playList).setOnClickListener(this);
        placeHolder = view.findViewById(R.id.placeHolder);
        coverPager = view.findViewById(R.id.viewPager);
        catalogList = view.findViewById(R.id.catalogContainer);

        // playMode was read above, so the icon matches the stored mode.
        updatePlayModeIcon();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As on the now-playing screen: only a user's drag while playing seeks, so the
                // progress that onProgress sets never seeks back into the player.
                if (fromUser && "PLAYING".equals(App.getInstance().initPlayerManager().getPlayState()))
                    App.getInstance().initPlayerManager().seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        try {
            // The bar follows whether the app's video player bar is showing; any failure there is
            // printed and the visibility is left unchanged.
            setPlayerBarVisible(App.getInstance().bindVideoPlayer().isPlayerBarShowing());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes each control to its handler; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.play_mode:
                switchPlayMode();
                break;
            case R.id.playList:
                try {
                    new PlayListDialog(getContext()).show();
                } catch (WindowManager.BadTokenException e) {
                    showPermissionDialog();
                } catch (SecurityException e) {
                    showPermissionDialog();
                }
                break;
            case R.id.playNext:
                playNext();
                break;
            case R.id.playPre:
                playPrevious();
                break;
            case R.id.playStatus:
                togglePlay();
                break;
            case R.id.tagHeart:
                toggleFavorite();
                break;
            case R.id.tagPower:
                // Opens the equalizer screen from the power button.
                getActivity().startActivity(new Intent(getContext(), EqualizerActivity.class));
                break;
        }
    }
}
