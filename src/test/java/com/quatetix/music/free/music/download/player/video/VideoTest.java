/*
 * Robolectric tests for video playback: local files played inline on the local-video screen, and
 * queued videos played in the app's overlay window through the shared VideoPlayerBinder. Each test
 * starts from reset, clears the binder's link flag, the player holder and the event hubs, then
 * binds the player anew and drains the main looper. Local videos come from a fake MediaStore
 * provider behind the Library tab. The overlay is found among the views held by the shadow window
 * manager, and helpers read its texts and the YoutubePlayerView state. One test swaps in a window
 * manager shadow that refuses overlay windows.
 */
package com.quatetix.music.free.music.download.player.video;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.LocalVideoActivity;
import com.quatetix.music.free.music.download.ManagerActivity;
import com.quatetix.music.free.music.download.MusterActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.player.video.player.PlayerHolder;
import com.quatetix.music.free.music.download.player.video.player.YoutubePlayerView;
import com.quatetix.music.free.music.download.player.video.view.PlayerCarrier;

import app.dialog.PermissionDialog;
import app.event.TimerHub;
import app.event.VideoHub;
import app.event.VideoListHub;
import app.finder.LocalVideoFragment;
import app.finder.MineFragment;
import app.music.database.MusicDatabase;
import app.util2.AppState;
import app.util2.Prefs;
import app.util2.model.CategoryItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    Application app;
    /**
     * Returned by App.bindVideoPlayer in setUp; tests drive the queue and read the playing item
     * through it.
     */
    VideoPlayerBinder player;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        // Runs the same cleanup as @After before binding, so the bind below starts with a cleared
        // link flag and empty hubs.
        forgetPlayer();
        player = App.getInstance().bindVideoPlayer();
        // Drains the main looper so that work posted during the bind is done before the test acts.
        idle();
    }

    /** The binder, the shared player view and the hubs outlive each test's application. */
    @After
    public void forgetPlayer() throws Exception {
        // isLinked is private, so reflection clears it on the singleton; the tests rely on this to
        // let the next bindVideoPlayer link again.
        Field linked = VideoPlayerBinder.class.getDeclaredField("isLinked");
        linked.setAccessible(true);
        linked.set(VideoPlayerBinder.getInstance(), false);
        new PlayerHolder().destroy();
        // The hubs are singletons; emptying their listener lists drops listeners registered during
        // earlier tests.
        TimerHub.getInstance().listeners.clear();
        VideoListHub.getInstance().listeners.clear();
        VideoHub.getInstance().listeners.clear();
    }

    static Video video(String id, long duration) {
        Video video = new Video();
        video.setMusicId(id);
        video.setTitle("Video " + id);
        video.setPath("/sdcard/Movies/" + id + ".mp4");
        video.setDuration(duration);
        return video;
    }

    void play(int index, String... ids) {
        ArrayList<Video> videos = new ArrayList<>();
        // Every video gets duration 0, because these tests check only ids, titles and order.
        for (String id : ids) videos.add(video(id, 0));
        player.setPlayList(videos);
        // The index points into the list just set, and idle lets playback start.
        player.playSpecifiedItem(index);
        idle();
    }

    /** The player's overlay window, when it is shown. */
    PlayerCarrier carrier() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Only a PlayerCarrier that is still attached counts as shown; null means no overlay, and
        // text() would then throw.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (v instanceof PlayerCarrier && v.isAttachedToWindow()) return (PlayerCarrier) v;
        }
        return null;
    }

    String text(int id) {
        // Throws a NullPointerException when no overlay is shown.
        return ((TextView) carrier().findViewById(id)).getText().toString();
    }

    YoutubePlayerView.STATE state() {
        // Reads the state of the player view that PlayerHolder returns for app.
        return PlayerHolder.getPlayerView(app).getPlayerState();
    }

    /** The Library tab's local videos, over these MediaStore video rows. */
    LocalVideoActivity localVideos(Video... videos) {
        // Registers this provider under "media", the authority MediaStore URIs use, so the
        // screen's queries land here. Each query gets a fresh cursor, and only URIs containing
        // "video" receive the rows, so audio queries come back empty.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "album", "album_id", "_data", "duration", "_size", "date_added"});
                if (uri.toString().contains("video")) for (Video v : videos)
                    c.addRow(new Object[]{v.getVideoId(), v.getTitle(), null, null, null, v.getPath(), v.getDuration(), 1024, 0});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // A bare FragmentActivity hosts MineFragment, so the Library tab is tested without the
        // main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        // commitNow adds the fragment synchronously, so rootView exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        idle();
        click(mine.rootView.findViewById(R.id.layoutLocalVideo));
        // The click only records an intent on the host; the local-video screen is then built from
        // that intent.
        LocalVideoActivity activity = Robolectric.buildActivity(LocalVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    @Test
    public void localVideoPlaysInlineFromItsRowAndClosesAtTheEnd() {
        LocalVideoActivity activity = localVideos(video("a", 60000), video("b", 120000));
        // 120000 ms shows as 02:00, with minutes and seconds two digits each.
        assertEquals("02:00", ((TextView) row(activity.allVideosFragment.recyclerView, 1).findViewById(R.id.duration)).getText().toString());
        click(row(activity.allVideosFragment.recyclerView, 1));

        assertEquals(View.VISIBLE, activity.videoLayout.getVisibility());
        assertEquals("Video b", activity.titleView.getText().toString());
        assertEquals("/sdcard/Movies/b.mp4", shadowOf(activity.videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(activity.videoView).getCurrentVideoState());

        // Calls the completion listener the screen registered, with a null player, as if playback
        // had ended.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, activity.videoLayout.getVisibility());
    }

    @Test
    public void durationTabsSplitAtTenAndThirtyMinutes() {
        // Durations at and just past each boundary: 600000 ms is exactly ten minutes and 1800000
        // ms is exactly thirty. The asserts put a under ten, b and c between, and d over thirty,
        // so each boundary value belongs to the lower tab.
        LocalVideoActivity activity = localVideos(video("a", 600000), video("b", 600001),
                video("c", 1800000), video("d", 1800001));

        assertEquals(4, activity.allVideosFragment.adapter.getItemCount());
        assertEquals("a", activity.under10Fragment.adapter.videos.get(0).getVideoId());
        assertEquals(1, activity.under10Fragment.adapter.getItemCount());
        assertEquals(2, activity.between10And30Fragment.adapter.getItemCount());
        assertEquals("d", activity.over30Fragment.adapter.videos.get(0).getVideoId());
        assertEquals(1, activity.over30Fragment.adapter.getItemCount());
    }

    @Test
    public void aTabWhoseViewIsMadeAgainListsItsVideosAgain() {
        LocalVideoActivity activity = localVideos(video("a", 60000), video("b", 120000));
        LocalVideoFragment all = activity.allVideosFragment;
        // Detach and attach destroy and recreate the fragment's view but keep the instance; the
        // new recyclerView must again get an adapter holding both videos.
        activity.getSupportFragmentManager().beginTransaction().detach(all).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(all).commitNow();
        idle();

        assertEquals(2, all.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void rowMenuDeletesTheLocalVideo() throws Exception {
        // A real file, so the deletion can be checked on disk; b keeps a path where no file
        // exists.
        java.io.File file = new java.io.File(app.getExternalFilesDir(null), "a.mp4");
        file.createNewFile();
        Video a = video("a", 60000);
        a.setPath(file.getPath());
        LocalVideoActivity activity = localVideos(a, video("b", 60000));

        // R.id.compiler is the row's menu button, and the delete entry must be visible in the
        // dialog it opens.
        click(row(activity.allVideosFragment.recyclerView, 0).findViewById(R.id.compiler));
        View delete = ShadowDialog.getLatestDialog().findViewById(R.id.layoutDelete);
        assertTrue(delete.isShown());
        click(delete);
        // Deletion goes through a second, confirming dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));

        assertFalse(file.exists());
        assertEquals(1, activity.allVideosFragment.adapter.getItemCount());
        assertEquals("b", activity.allVideosFragment.adapter.videos.get(0).getVideoId());
    }

    @Test
    public void onlineVideoShowsTheFullPlayerAndGoesNextAtTheEnd() {
        // a video playlist holding a and b (newest first), tapped on its screen
        MusicDatabase db = MusicDatabase.getInstance(app);
        // Creates the playlist; it is then read back by type "1" to get its id.
        db.insertSongMenu("Clips", "2", "1", "0");
        CategoryItem clips = db.getSongMenusByType("1").get(0);
        db.addVideoToMenu(video("b", 0), clips.getId());
        db.addVideoToMenu(video("a", 0), clips.getId());
        // Hands the playlist to MusterActivity through the AppState singleton rather than through
        // an intent.
        AppState.getInstance().setPayload(clips);
        MusterActivity muster = Robolectric.buildActivity(MusterActivity.class).setup().get();
        // Row 0 is a, the later addition.
        click(row(muster.recyclerView, 0));

        assertEquals("Video a", text(R.id.full_title));
        assertTrue(carrier().findViewById(R.id.full_title).isShown());
        assertEquals(YoutubePlayerView.STATE.PLAYING, state());

        // Moves the main looper's clock DURATION seconds plus one ahead, which the test expects to
        // end a and move on to b.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(YoutubePlayerView.DURATION + 1));
        assertEquals("b", player.getPlayingItem().getVideoId());
        assertEquals("Video b", text(R.id.full_title));
        assertEquals(YoutubePlayerView.STATE.PLAYING, state());
    }

    @Test
    public void heartStoresTheVideoInTheDefaultVideoSet() {
        // The default video set must exist before the heart is tapped.
        MusicDatabase.getInstance(app).insertSongMenu("__default_mv_set__", "-1", "1", "1");
        play(0, "a");

        click(carrier().findViewById(R.id.full_tag_heart));

        assertTrue(MusicDatabase.getInstance(app).isVideoInMenu("a", "__default_mv_set__"));
        ImageView heart = carrier().findViewById(R.id.full_tag_heart);
        // Checks that the heart image now comes from the heart_collected resource.
        assertEquals(R.drawable.heart_collected, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void queueDialogPlaysTheTappedRowAfterADelete() {
        Robolectric.buildActivity(LocalVideoActivity.class).setup();
        play(0, "a", "b", "c");

        click(carrier().findViewById(R.id.full_playlist));
        RecyclerView queue = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Deleting row 0 removes a and leaves b and c.
        click(row(queue, 0).findViewById(R.id.delete));
        // "c" moved up to the second row
        click(row(queue, 1));

        assertEquals("c", player.getPlayingItem().getVideoId());
        // The deletion also shrank the binder's play list.
        assertEquals(2, player.getPlayList().size());
    }

    @Test
    public void backgroundPausesAndRemovesTheWindowAndTheFrontBringsTheBarBack() {
        ActivityController<LocalVideoActivity> screen = Robolectric.buildActivity(LocalVideoActivity.class).setup();
        play(0, "a");
        assertTrue(carrier() != null);

        // Sends the screen to the background; the overlay must be removed and the player paused.
        screen.pause().stop();
        idle();
        assertEquals(null, carrier());
        assertEquals(YoutubePlayerView.STATE.PAUSE_JS, state());

        // Back in front, playback resumes and the window returns in bar form, with bar_title
        // shown.
        screen.start();
        idle();
        assertTrue(player.isPlayerBarShowing());
        assertTrue(carrier().findViewById(R.id.bar_title).isShown());
        assertEquals(YoutubePlayerView.STATE.PLAYING, state());
    }

    /** Host: a device without the overlay permission refuses overlay windows; Robolectric never does. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class NoOverlayPermission extends ShadowWindowManagerImpl {
        /**
         * Only addView is overridden: overlay windows throw BadTokenException, and every other
         * window type goes to the normal shadow.
         */
        @Implementation
        public void addView(View view, ViewGroup.LayoutParams params) {
            // The cast holds because windows are added with WindowManager.LayoutParams.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                throw new WindowManager.BadTokenException("permission denied for window type 2038");
            super.addView(view, params);
        }
    }

    /**
     * The Config shadow applies to this test only.
     */
    @Test
    @Config(shadows = NoOverlayPermission.class)
    public void withoutTheOverlayPermissionThePlayerAsksForIt() {
        Robolectric.buildActivity(LocalVideoActivity.class).setup();
        play(0, "a");

        // The failed addView must leave no overlay and show the permission dialog instead.
        assertEquals(null, carrier());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
    }

    @Test
    public void unbindingEndsTheServiceWithItsWindowAndABindLinksAgain() {
        play(0, "a");
        // Counted before unbinding, so the later check shows that the unbind and the new bind
        // leave as many connections as before.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        player.unbindService(app);
        idle();
        assertEquals(null, carrier());
        // The player view is reset to UNSTARTED, not merely paused.
        assertEquals(YoutubePlayerView.STATE.UNSTARTED, state());

        player.bindService(app);
        idle();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
        play(0, "b");
        assertEquals("b", player.getPlayingItem().getVideoId());
    }

    @Test
    public void queuedVideosPlayRightAfterTheCurrentOne() {
        // b, at index 1, is playing.
        play(1, "a", "b", "c");
        // "next to play" on the video selection screen
        ArrayList<Video> picked = new ArrayList<>();
        // Picked on the selection screen and queued with "next to play".
        picked.add(video("x", 0));
        AppState.getInstance().setVideos(picked);
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class,
                new Intent().putExtra("type", "video").putExtra("from", "finder")).setup().get();
        click(row(manager.findViewById(R.id.recyclerView), 0));
        click(manager.findViewById(R.id.layoutNextToPlay));

        // Next plays x, not c, because the queued video went right after b.
        click(carrier().findViewById(R.id.full_next));
        assertEquals("x", player.getPlayingItem().getVideoId());
    }

    @Test
    public void nextFollowsThePlayMode() {
        // b, the last item, is playing, so in the default cycle mode next wraps to a.
        play(1, "a", "b");

        // cycle: past the end back to the first
        click(carrier().findViewById(R.id.full_next));
        assertEquals("a", player.getPlayingItem().getVideoId());

        // single: the same video again
        click(carrier().findViewById(R.id.full_play_mode));
        click(carrier().findViewById(R.id.full_next));
        assertEquals("a", player.getPlayingItem().getVideoId());

        // random: one of the queue
        click(carrier().findViewById(R.id.full_play_mode));
        click(carrier().findViewById(R.id.full_next));
        assertTrue(player.getPlayList().contains(player.getPlayingItem()));

        // and round to cycle
        click(carrier().findViewById(R.id.full_play_mode));
        // The three taps stepped the mode through single and random and back to cycle, which is
        // stored in Prefs under video_play_mode.
        assertEquals("mode_cycle", Prefs.getString(app, "video_play_mode", null));
    }
}
