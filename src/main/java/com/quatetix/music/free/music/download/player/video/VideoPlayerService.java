/*
 * Runs a bound service that keeps a video playlist and one shared player view, and shows that
 * player in a system overlay window in one of four layouts: floating window, full screen, power
 * mode or a bottom bar. Remote callers drive it through the binder stub returned by onBind, and
 * taps and drags inside the overlay arrive through the PlayerActionCallback; both reach the same
 * private methods. Shared state is the playlist with its index, the current view type, the lazily
 * created carrier view and window parameters, and flags recording whether the overlay is attached,
 * was hidden, or was taken down for a home action. Each show method builds fresh parameters, lays
 * the player into the carrier, then adds the carrier or updates its layout depending on whether it
 * is already attached. Player state changes come back through a listener that advances the
 * playlist when a video ends and refreshes the carrier's controls.
 */
package com.quatetix.music.free.music.download.player.video;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.quatetix.music.free.music.download.common.IVideoPlayer;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.player.video.player.PlayerHolder;
import com.quatetix.music.free.music.download.player.video.player.PlayerView;
import com.quatetix.music.free.music.download.player.video.player.VideoPlayerListener;
import com.quatetix.music.free.music.download.player.video.player.YoutubePlayerView;
import com.quatetix.music.free.music.download.player.video.view.PlayerActionCallback;
import com.quatetix.music.free.music.download.player.video.view.PlayerCarrier;

import app.util2.AppState;
import app.util2.DisplayUtil;
import app.util2.Prefs;
import app.event.PlaybackHub;
import app.event.ReleaseHub;
import app.event.TimerHub;
import app.event.VideoListHub;
import app.ids.DrawableIds;
import app.ids.LayoutIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
*  Service that shows the video player in an overlay window
* */
public class VideoPlayerService extends Service implements TimerHub.TimerListener {
    /**
     * Binder implementation handed out by onBind. Most methods delegate to the service's private
     * methods; getPlayList and getPlayingItem return the play_list and video fields directly, so
     * getPlayList yields null until setPlayList has run.
     */
    private IVideoPlayer.Stub stub = new IVideoPlayer.Stub() {
        @Override
        public void addVideos(List<Video> videos) throws RemoteException {
            VideoPlayerService.this.addVideos(videos);
        }

        @Override
        public void clearPlayList() throws RemoteException {
            VideoPlayerService.this.clearPlayList();
        }

        @Override
        public List<Video> getPlayList() throws RemoteException {
            return VideoPlayerService.this.play_list;
        }

        @Override
        public Video getPlayingItem() throws RemoteException {
            return VideoPlayerService.this.video;
        }

        @Override
        public void hidePlayer() throws RemoteException {
            VideoPlayerService.this.hidePlayer();
        }

        @Override
        public boolean isPlayerBarShowing() throws RemoteException {
            return VideoPlayerService.this.view_type == VIEW_TYPE.PLAYER_BAR;
        }

        @Override
        public void onPlayAction(String action) throws RemoteException {
        }

        // When the app state reports cancelled, only a pause event is dispatched. Otherwise an
        // attached overlay with a view type is paused and taken down, and isHomeAction records
        // this so resumeHomeAction can restore it; view_type is left set so that later check still
        // passes.
        @Override
        public void pauseHomeAction() throws RemoteException {
            try {
                    if(AppState.getInstance().isCancelled()) {
                        PlaybackHub.getInstance().dispatchPause();
                        return;
                    }

                    if (isHaveAddWindow && view_type != null) {
                        isHomeAction = true;
                        isHaveAddWindow = false;
                        VideoPlayerService.this.pause();
                        // The window is removed synchronously. isHaveAddWindow was cleared just
                        // before, so the next show method adds the carrier again instead of
                        // updating a detached view.
                        windowManager.removeViewImmediate(playerCarrier);
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Even when playSpecifiedItem ignores an index past the list end, the overlay is still
        // shown, in its last layout or full screen if none is set.
        @Override
        public void playSpecifiedItem(int index) throws RemoteException {
            VideoPlayerService.this.playSpecifiedItem(index);
            VideoPlayerService.this.showPlayer();
        }

        @Override
        public void removeItem(Video video) throws RemoteException {
            VideoPlayerService.this.removeItem(video);
        }

        // Restores only an overlay that pauseHomeAction took down: isHomeAction set, window
        // detached and carrier still present. It always comes back as the player bar, whatever
        // layout was showing before, and the loading indicator is switched off.
        @Override
        public void resumeHomeAction() throws RemoteException {
            try {
                if (AppState.getInstance().isCancelled()) {
                    PlaybackHub.getInstance().dispatchResume();
                    return;
                }

                if (isHomeAction && view_type != null && !isHaveAddWindow && playerCarrier != null) {
                    isHomeAction = false;
                    showPlayerBar();
                    VideoPlayerService.this.resume();

                    if(playerView != null) {
                        playerView.setupLoadingState(false);
                    }
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // Counterpart of hidePlayer, which leaves view_type null, the window detached and
        // isHaveHided true; only in that exact state is the bar shown again and playback resumed.
        @Override
        public void resumePlayer() throws RemoteException {
            if(view_type == null && !isHaveAddWindow && isHaveHided) {
                isHaveHided = false;
                VideoPlayerService.this.showPlayerBar();
                VideoPlayerService.this.resume();

                if(playerView != null)
                    playerView.setupLoadingState(false);
            }
        }

        @Override
        public void setPlayList(List<Video> videos) throws RemoteException {
            VideoPlayerService.this.setPlayList(videos);
        }

        @Override
        public void showPowerPlayer() throws RemoteException {
            VideoPlayerService.this.showPowerPlayer();
        }
    };

    /**
     * Null means no layout is active: nothing shown yet, hidden through hidePlayer, or cleared by
     * onExitPowerMode while cancelled. showPlayer treats null as a request for the full player.
     */
    private VIEW_TYPE view_type = null;
    private PlayerView playerView = null;

    /**
     * Stays null until setPlayList runs; addVideos, clearPlayList, removeItem and play do nothing
     * while it is null.
     */
    private ArrayList<Video> play_list = null;
    /**
     * May briefly leave the list range after play_next or play_pre; play() resets any out-of-range
     * value to 0 before reading.
     */
    private int play_index = 0;
    /**
     * True while the carrier is attached to the window manager; each show method checks it to
     * choose between addView and updateViewLayout, so it must be cleared whenever the view is
     * removed.
     */
    private boolean isHaveAddWindow = false;
    /**
     * Set only when pauseHomeAction removes the window and cleared by resumeHomeAction.
     */
    private boolean isHomeAction = false;
    /**
     * Set only by hidePlayer and cleared by resumePlayer.
     */
    private boolean isHaveHided = false;
    private WindowManager windowManager = null;
    /**
     * Replaced by every show method through createParams; onDrag edits this same instance to move
     * the floating window.
     */
    private WindowManager.LayoutParams params = null;
    private PlayerCarrier playerCarrier = null;
    private Video video = null;
    /**
     * One of "mode_cycle", "mode_random" or "mode_single", mirroring the "video_play_mode"
     * preference; play_next, play_pre and setupPlayData branch on it.
     */
    private String play_mode = "mode_cycle";

    /**
     * Receives user actions from the carrier view; getPlayerCarrier attaches it once when it
     * inflates the carrier.
     */
    private PlayerActionCallback callback = new PlayerActionCallback() {
        @Override
        public void changeToFullFromBar() {
            if(view_type == VIEW_TYPE.PLAYER_BAR) {
                showFullPlayer();
            }
        }

        @Override
        public void changeToFullFromFloatWindow() {
            // Switches to full screen only when the floating window is attached and not hidden.
            if(isHaveAddWindow && !isHaveHided && view_type == VIEW_TYPE.FLOAT_WINDOW) {
                showFullPlayer();
            }
        }

        @Override
        public void onActionDown() {
            showPlayerBar();
            // The overlay collapses to the bar before the collapse event is sent.
            ReleaseHub.getInstance().dispatchPlayerCollapsed();

        }

        // Pauses, detaches the overlay and drops the carrier so the next show inflates a fresh
        // one. view_type is set to FULL_PLAYER so a later showPlayer opens full screen; removeView
        // throws IllegalArgumentException when the view is not attached, which is caught here.
        @Override
        public void onCancel() {
            try {
                isHaveAddWindow = false;
                view_type = VIEW_TYPE.FULL_PLAYER;
                pause();
                windowManager.removeView(playerCarrier);
                playerCarrier = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onCompiler() {
            VideoListHub.getInstance().dispatchAddVideoToMuster(VideoPlayerService.this.video);
        }

        // Moves the floating window by the drag deltas, e.g. params.x 500 with deltaX -20 becomes
        // 480. Drags in any other layout are ignored.
        @Override
        public void onDrag(int deltaX, int deltaY) {
            try {
            if(view_type == VIEW_TYPE.FLOAT_WINDOW && params != null && windowManager != null) {
                    params.x += deltaX;
                    params.y += deltaY;
                    windowManager.updateViewLayout(playerCarrier, params);
             }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // While the app state reports cancelled, leaving power mode detaches the overlay, clears
        // view_type and dispatches a pause instead of going full screen.
        @Override
        public void onExitPowerMode() {
            try {
                if(AppState.getInstance().isCancelled()) {
                    view_type = null;
                    isHaveAddWindow = false;
                    windowManager.removeView(playerCarrier);
                    PlaybackHub.getInstance().dispatchPause();
                    return;
                }
                showFullPlayer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Rotates the mode cycle to single to random and back to cycle, reading the stored
        // preference rather than play_mode. Preference, icon and field are updated together; an
        // unrecognised stored value leaves all three unchanged.
        @Override
        public void onPlayMode() {
            try {
                String mode = Prefs.getString(VideoPlayerService.this, "video_play_mode", "mode_cycle");
                if (mode.equals("mode_cycle")) {
                    Prefs.putValue(VideoPlayerService.this, "video_play_mode", "mode_single");
                    playerCarrier.setPlayMode(DrawableIds.modeSingle);
                    play_mode = "mode_single";
                } else if (mode.equals("mode_random")) {
                    Prefs.putValue(VideoPlayerService.this, "video_play_mode", "mode_cycle");
                    playerCarrier.setPlayMode(DrawableIds.modeCycle);
                    play_mode = "mode_cycle";
                } else if (mode.equals("mode_single")) {
                    Prefs.putValue(VideoPlayerService.this, "video_play_mode", "mode_random");
                    playerCarrier.setPlayMode(DrawableIds.modeRandom);
                    play_mode = "mode_random";
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPlayNext() {
            VideoPlayerService.this.play_next();
        }

        @Override
        public void onPlayPre() {
            VideoPlayerService.this.play_pre();
        }

        // Acts as a play/pause toggle. Any starting, buffering, cued or playing state pauses;
        // PAUSE_JS resumes through resumeWeb; PAUSED calls play on the view. ENDED and other
        // states change nothing but still refresh the icon.
        @Override
        public void onPlayStatus() {
            try {
                PlayerView playerView = getPlayerView();
                YoutubePlayerView.STATE playerState = playerView.getPlayerState();
                if (playerState == YoutubePlayerView.STATE.UNSTARTED ||
                        playerState == YoutubePlayerView.STATE.BUFFERING ||
                        playerState == YoutubePlayerView.STATE.CUED ||
                        playerState == YoutubePlayerView.STATE.RESUME_JS ||
                        playerState == YoutubePlayerView.STATE.PLAYING) {
                    VideoPlayerService.this.pause();
                } else if (playerState == YoutubePlayerView.STATE.PAUSE_JS) {
                    VideoPlayerService.this.resume();

                } else if (playerState == YoutubePlayerView.STATE.PAUSED) {
                    getPlayerView().play();
                }

                // The state is read again after the action so the icon reflects the player's new
                // state.
                getPlayerCarrier().updatePlayStatus(getPlayerView().getPlayerState());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaylist() {
            VideoListHub.getInstance().dispatchShowVideoPlaylist(play_list);
        }

        @Override
        public void onPowerMode() {
            showPowerPlayer();
        }

        @Override
        public void onSeek(double second) {
            VideoPlayerService.this.seekTo(second);
        }

        // The overlay shrinks to the bar before the terms are requested.
        @Override
        public void onYouTube() {
            showPlayerBar();
            VideoListHub.getInstance().dispatchShowYoutubeTerms();
        }

    };

    /**
     * Math.min keeps the insert position inside the list: with an empty list and play_index 0 it
     * gives 0 rather than 1, which addAll would reject.
     */
    private void addVideos(List<Video> videos) {
        if(play_list!= null && videos != null) {
            // New videos go in right after the current item, so they play next. Example: with
            // play_index 2, adding 3 videos puts them at 3..5.
            play_list.addAll(Math.min(play_index + 1, play_list.size()), videos);
        }
    }

    private void clearPlayList() {
        if(play_list != null) {
            play_list.clear();
        }
    }

    /**
     * Inflates the carrier only when none exists; after onCancel or onVideoTimerStop set it to
     * null, the next call builds a new one with the same callback.
     */
    private PlayerCarrier getPlayerCarrier() {
        if(playerCarrier == null) {

            playerCarrier = (PlayerCarrier) LayoutInflater.from(this).inflate(LayoutIds.playerCarrier, null);
            playerCarrier.setCallback(callback);
        }
        return  playerCarrier;
    }

    /**
     * Hides only an attached player bar; any other layout or a detached window returns without
     * change. isHaveHided marks the state resumePlayer looks for.
     */
    private void hidePlayer() {
        try {
        if (view_type != VIEW_TYPE.PLAYER_BAR) return;
        if (! isHaveAddWindow) return;
            windowManager.removeView(playerCarrier);
            isHaveAddWindow = false;
            view_type = null;
            isHaveHided = true;
        } catch (SecurityException | WindowManager.BadTokenException e) {
            // These exceptions come from adding or updating an overlay window the app cannot show.
            // Listeners are notified through dispatchOverlayPermissionNeeded.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                windowManager.removeView(playerCarrier);

            VideoListHub.getInstance().dispatchOverlayPermissionNeeded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        if(playerView != null) {
            playerView.pauseWeb();
        }
    }

    //play the video at play_index
    private void play() {
        if(play_list == null) return;
        // Any out-of-range index resets to 0. With 3 items, index 3 after a cycle step wraps to 0,
        // and index -1 after stepping back from the first item also lands on 0.
        if(play_index >= play_list.size()) {
            play_index = 0;
        } else if(play_index < 0) {
            play_index = 0;
        }

        try {
            video = play_list.get(play_index);
            // Creates the player view if needed. The first video goes through initPlayer, later
            // ones through play on the already initialised player.
            getPlayerView();
            if(playerView != null) {
                if(playerView.isHaveInitPlayer()) {
                    playerView.play(video);
                } else {
                    playerView.initPlayer(video);
                }
            }

            if(playerCarrier != null) {
                playerCarrier.setPlayingVideo(video);
            }

        } catch (IndexOutOfBoundsException e) {
            // Retries once from the first item if the list still has entries; an empty list stops
            // here.
            if (play_list!= null && play_list.size() > 0) {
                play_index = 0;
                play();
            }
            e.printStackTrace();
        }
    }

    /**
     * Negative indices pass this check and play() turns them into 0.
     */
    private void playSpecifiedItem(int index) {
        if(play_list == null || index >= play_list.size()) return;
        play_index = index;
        play();
    }

    /**
     * Picks the next index by mode, then plays and refreshes the carrier. In cycle mode index 4 of
     * 5 becomes 5, which play() wraps to 0; single mode leaves the index and replays the current
     * item.
     */
    private void play_next() {
        try {
            if(play_mode.equals("mode_cycle")) {
                play_index ++;
            } else if(play_mode.equals("mode_random")) {
                if(play_list == null) return;
                // The random pick may repeat the current item. On an empty list nextInt throws
                // IllegalArgumentException, which is caught below.
                play_index = new Random().nextInt(play_list.size());
            } else if(play_mode.equals("mode_single")) {
                // single mode replays the current item
            }

            play();
            setupPlayData();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of play_next. In cycle mode, stepping back from index 0 gives -1, which play() resets
     * to 0, so the first item replays rather than wrapping to the last.
     */
    private void play_pre() {
        try {
            if(play_mode.equals("mode_cycle")) {
                play_index--;
            } else if(play_mode.equals("mode_random")) {
                if(play_list == null) return;
                play_index = new Random().nextInt(play_list.size());
            } else if(play_mode.equals("mode_single")) {
                // single mode replays the current item
            }
            play();
            setupPlayData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first element equal to the given video; play_index is left as it is.
     */
    private void removeItem(Video video) {
        if(play_list != null) {
            play_list.remove(video);
        }
    }

    private void resume() {
        if(playerView != null) {
            playerView.resumeWeb();
        }
    }

    private void seekTo(double second) {
        if(playerView != null) {
            playerView.seekTo(second);
        }
    }

    /**
     * Replaces the contents of the existing list; a null argument still creates an empty list on
     * first use. play_index keeps its value, so play() may clamp it.
     */
    private void setPlayList(List<Video> videos) {
        if(play_list == null) {
            play_list = new ArrayList<>();
        }

        if(videos != null) {
            play_list.clear();
            play_list.addAll(videos);
        }
    }

    /**
     * Pushes the current video and the icon for play_mode onto the carrier; does nothing while no
     * carrier has been inflated.
     */
    private void setupPlayData() {
        try {

            if(playerCarrier == null)return;
            playerCarrier.setPlayingVideo(video);
            if(play_mode.equals("mode_cycle")) {
                playerCarrier.setPlayMode(DrawableIds.modeCycle);
            } else if(play_mode.equals("mode_random")) {
                playerCarrier.setPlayMode(DrawableIds.modeRandom);
            } else if(play_mode.equals("mode_single")) {
                playerCarrier.setPlayMode(DrawableIds.modeSingle);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the window to 182 by 142 dp. x is the screen width minus the window width; with a
     * screen 1080 px wide and 182 dp converting to 546 px, x is 534. y is the negated screen
     * height less 100 dp.
     */
    private void showFloatWindowPlayer() {
        try {
            windowManager = getWindowManager();
            params = createParams();
            getPlayerCarrier();

            params.width = (int) DisplayUtil.dpToPx(this,182);
            params.height =  (int) DisplayUtil.dpToPx(this,142);

            params.x = (int) (DisplayUtil.getScreenWidth(this) - DisplayUtil.dpToPx(this, 182));
            params.y = (int) ((DisplayUtil.getScreenHeight(this) - DisplayUtil.dpToPx(this, 100)) * -1.0F);

            setupPlayData();

            playerCarrier.setupFloatPlayer(getPlayerView());

            if(isHaveAddWindow){
                windowManager.updateViewLayout(playerCarrier, params);
            } else {
                windowManager.addView(playerCarrier, params);
                isHaveAddWindow = true;
            }

            view_type = VIEW_TYPE.FLOAT_WINDOW;

        } catch (SecurityException | WindowManager.BadTokenException e) {
            // On API 26 and above the carrier is removed before listeners are told overlay
            // permission is needed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                windowManager.removeView(playerCarrier);

            VideoListHub.getInstance().dispatchOverlayPermissionNeeded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored play mode is reloaded first so setupPlayData shows the icon matching the saved
     * choice.
     */
    private void showFullPlayer() {
        try {
            play_mode = Prefs.getString(this, "video_play_mode", "mode_cycle");
            windowManager = getWindowManager();
            params = createParams();
            getPlayerCarrier();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            setupPlayData();

            playerCarrier.setupFullPlayer(getPlayerView());

            if (isHaveAddWindow) {
                windowManager.updateViewLayout(playerCarrier, params);
            } else {
                windowManager.addView(playerCarrier, params);
                isHaveAddWindow = true;
            }
            view_type = VIEW_TYPE.FULL_PLAYER;
        } catch (SecurityException | WindowManager.BadTokenException e) {
            // The refused window was never added, so there is nothing to remove.
            VideoListHub.getInstance().dispatchOverlayPermissionNeeded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null view type opens the full player; otherwise the last layout is shown again with fresh
     * parameters.
     */
    private void showPlayer() {
        if(view_type == null) {
            showFullPlayer();
            return;
        }

        if(view_type != null && view_type  == VIEW_TYPE.FLOAT_WINDOW)  {

            showFloatWindowPlayer();

        } else if(view_type != null && view_type == VIEW_TYPE.FULL_PLAYER)  {

            showFullPlayer();

        } else if(view_type != null && view_type == VIEW_TYPE.POWER_PLAYER) {

            showPowerPlayer();

        } else if(view_type != null && view_type == VIEW_TYPE.PLAYER_BAR) {

            showPlayerBar();
        }
    }

    /**
     * A full-width strip 56 dp tall anchored to the bottom of the screen.
     */
    private void showPlayerBar() {
        try {
            windowManager = getWindowManager();
            params = createParams();
            getPlayerCarrier();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = (int) (DisplayUtil.dpToPx(this, 56));
            params.gravity = Gravity.BOTTOM;
            setupPlayData();

            playerCarrier.setupPlayerBar(getPlayerView());

            if (isHaveAddWindow) {
                windowManager.updateViewLayout(playerCarrier, params);
            } else {
                windowManager.addView(playerCarrier, params);
                isHaveAddWindow = true;
            }

            view_type = VIEW_TYPE.PLAYER_BAR;
        } catch (SecurityException | WindowManager.BadTokenException e) {
            // On API 26 and above the carrier is removed before listeners are told overlay
            // permission is needed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                windowManager.removeView(playerCarrier);

            VideoListHub.getInstance().dispatchOverlayPermissionNeeded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same full-screen size as the full player but laid out through setupPowerPlayer. Unlike
     * showFullPlayer it keeps the current play_mode instead of reloading it from preferences.
     */
    private void showPowerPlayer() {
        try {
            windowManager = getWindowManager();
            params = createParams();

            getPlayerCarrier();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            setupPlayData();

            getPlayerView();
            playerCarrier.setupPowerPlayer(playerView);

            if (isHaveAddWindow) {
                windowManager.updateViewLayout(playerCarrier, params);
            } else {
                windowManager.addView(playerCarrier, params);
                isHaveAddWindow = true;
            }

            view_type = VIEW_TYPE.POWER_PLAYER;
        } catch (SecurityException | WindowManager.BadTokenException e) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                windowManager.removeView(playerCarrier);

            VideoListHub.getInstance().dispatchOverlayPermissionNeeded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback and drops the reference, so the next getPlayerView asks PlayerHolder again
     * and registers a new listener.
     */
    private void stop() {
        if(playerView != null) {
            playerView.stop();
            playerView = null;
        }
    }

    /**
     * Cached after the first call and obtained from the application context rather than the
     * service itself.
     */
    public WindowManager getWindowManager() {
        if(windowManager != null) {
            return windowManager;
        } else {
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            return windowManager;
        }
    }

    /**
     * Also stores the new object in the params field. The overlay type is TYPE_APPLICATION_OVERLAY
     * from API 26 and TYPE_SYSTEM_ALERT before it; both need the draw-over-other-apps permission.
     */
    public WindowManager.LayoutParams createParams() {
        params = new WindowManager.LayoutParams();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Not focusable, so key events go to the window behind; the screen is kept on while the
        // overlay is attached.
        params.flags =
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.TRANSLUCENT;

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return params;
    }

    /**
     * Fetches the view from PlayerHolder only when none is held, and registers the listener only
     * at that moment.
     */
    public PlayerView getPlayerView() {
        try {
            if(playerView == null) {
                playerView = PlayerHolder.getPlayerView(this);

                if(playerView != null) {
                    playerView.setCallback(new VideoPlayerListener() {
                        @Override
                        public void logs(String message) {

                        }

                        @Override
                        public void onReady() {

                        }

                        // Ignored while the app state reports cancelled. An ENDED state advances
                        // through play_next before the icon is refreshed; the loading indicator
                        // shows for every state except PLAYING.
                        @Override
                        public void onStateChange(YoutubePlayerView.STATE state) {
                            try {
                                if(AppState.getInstance().isCancelled()) {
                                    return;
                                }

                                if(state == YoutubePlayerView.STATE.ENDED) {
                                    play_next();
                                }

                                if(playerCarrier != null)
                                    playerCarrier.updatePlayStatus(state);

                                if(state == YoutubePlayerView.STATE.PLAYING) {
                                    getPlayerView().setupLoadingState(false);
                                } else {
                                    getPlayerView().setupLoadingState(true);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPlaybackQualityChange(String quality) {

                        }

                        @Override
                        public void onPlaybackRateChange(String playbackRate) {

                        }

                        @Override
                        public void onApiChange(String error) {

                        }

                        // The elapsed time reaches the carrier only in the full-player layout.
                        @Override
                        public void onCurrentSecond(double second) {
                            try {
                                if(AppState.getInstance().isCancelled()) {
                                    return;
                                }
                                if (view_type == VIEW_TYPE.FULL_PLAYER) {
                                    playerCarrier.setSecond((int) second);
                                }
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDuration(double second) {
                            try {
                                if(AppState.getInstance().isCancelled()) {
                                    return;
                                }

                                // The duration reaches the carrier only in the full-player layout,
                                // matching onCurrentSecond.
                                if (view_type == VIEW_TYPE.FULL_PLAYER) {
                                    playerCarrier.setDuration((int) second);
                                }
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onJsResume() {

                        }

                        @Override
                        public void onJsPause() {

                        }
                    });
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return playerView;
    }

    /**
     * The four overlay layouts; a null view_type stands for no active layout.
     */
    public enum VIEW_TYPE {
        FLOAT_WINDOW,
        FULL_PLAYER,
        POWER_PLAYER,
        PLAYER_BAR,
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return stub;
    }

    /**
     * Prepares the player view early and registers for timer events; onDestroy removes the
     * registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        getPlayerView();
        TimerHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Sets the view type that the cancel and timer-stop paths also use, ends playback and
            // takes down the window if it is attached.
            view_type = VIEW_TYPE.FULL_PLAYER;
            stop();
            if (isHaveAddWindow) {
                isHaveAddWindow = false;
                windowManager.removeView(playerCarrier);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TimerHub.getInstance().removeListener(this);
    }

    /**
     * Like onCancel but also stops the player and drops it, so both carrier and player are rebuilt
     * on the next show. Any failure is swallowed without logging.
     */
    @Override
    public void onVideoTimerStop() {
        try {
            isHaveAddWindow = false;
            view_type = VIEW_TYPE.FULL_PLAYER;
            stop();
            windowManager.removeView(playerCarrier);
            playerCarrier = null;
        } catch (Exception e) {

        }
    }

    /**
     * Music timer events are ignored by this service.
     */
    @Override
    public void onMusicTimerStop() {

    }
}
