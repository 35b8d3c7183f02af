/*
 * Runs the online screens against a local MusicServer. Each test starts a fresh server, routes
 * HTTP through it and resets the singletons the screens read, then builds activities with
 * Robolectric. Answers arrive on background threads and are posted to the main looper, so
 * assertions wait through waitFor, which polls and idles until a condition holds. Playback uses
 * the shadow MediaPlayer, and radio tests move the looper clock forward to make songs run out. The
 * server's fixed data decides the titles, ids and counts expected here.
 */
package com.quatetix.music.free.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.quatetix.music.free.music.download.common.refresh.SimpleRefreshLayout;
import com.quatetix.music.free.music.download.service.NannyService;
import com.quatetix.music.free.music.download.view.FindItem;

import app.api.AppSession;
import app.player.PlayerClient;
import app.player.media.MusicPlayer;
import app.util2.AppState;
import app.util2.SearchHistory;
import app.util2.model.FindMenuItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The online screens against the music server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    MusicServer server;

    @Before
    public void startServer() {
        // The port is read back from the server rather than fixed in the test.
        server = MusicServer.start(0, "2");
        // These standard JVM proxy properties send the app's plain HTTP requests to the local
        // server instead of the network. stopServer clears them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Dropping the session singleton makes getInstance build a new one, which gets media type
        // "2" before any screen reads it.
        AppSession.instance = null;
        AppSession.getInstance().setMediaType("2");
        // A fresh AppState discards payloads and song lists left by the previous test.
        AppState.AppStateHolder.instance = new AppState();
        // the client outlives each test's application: bind this one's player service again
        PlayerClient.getInstance().bound = false;
        // the radio player outlives each test too: a test waits for its own session's song
        MusicPlayer.getInstance().currentSong = null;
        // the shadow MediaPlayer plays each server url as two minutes of audio
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The player manager is set up again for this test's application, and the looper is
        // drained so that setup is complete before any activity starts.
        App.getInstance().initPlayerManager();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        // The server is stopped and the proxy cleared, so a later test neither reaches this server
        // nor inherits its port.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until cond holds (the server answers on OkHttp's threads). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, and idles the main looper
        // each round so posted results are delivered. The final assertTrue fails if the condition
        // still does not hold.
        for (int i = 0; i < 500 && !cond.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    /**
     * FinderActivity takes its item from AppState's payload and its kind from the "type" extra, so
     * both are set before it is built.
     */
    static FinderActivity finder(String type, String id, String name) {
        FindMenuItem item = new FindMenuItem();
        item.setId(id);
        item.setTitle(name);
        AppState.getInstance().setPayload(item);
        return Robolectric.buildActivity(FinderActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    @Test
    public void discoverShowsTheServersSections() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 2 of the main pager holds the discover fragment, and waitFor blocks until its
        // container has the server's three sections.
        main.viewPager.setCurrentItem(2);
        waitFor(() -> main.findFragment != null && main.findFragment.container != null
                && main.findFragment.container.getChildCount() == 3);
        // the artist section first, then the config entries after the three top covers
        FindItem singers = (FindItem) main.findFragment.container.getChildAt(0);
        assertEquals("Popular artists", singers.titleView.getText().toString());
        assertEquals(4, singers.items.size());
        assertEquals("Moods", ((FindItem) main.findFragment.container.getChildAt(1)).titleView.getText().toString());
        assertEquals("Journeys", ((FindItem) main.findFragment.container.getChildAt(2)).titleView.getText().toString());
        assertEquals("Charts", main.findFragment.topTitles[2].getText().toString());

        // The first cover must start FinderActivity with type "top" and leave its item, sh1, as
        // AppState's payload.
        main.findFragment.topCovers[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FinderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("top", next.getStringExtra("type"));
        assertEquals("sh1", ((FindMenuItem) AppState.getInstance().getPayload()).getId());
    }

    @Test
    public void songListPagesOnLoadMore() throws Exception {
        FinderActivity activity = finder("singer", "a1", "Nora Vale");
        // The first page holds 10 songs, and the server's second page adds 2 for a total of 12.
        waitFor(() -> activity.songList != null && activity.songList.size() == 10);

        SimpleRefreshLayout layout = pullUp(activity);
        // The page number is already 2 once the pull is handled, before the second page arrives.
        assertEquals(2, activity.page);
        waitFor(() -> activity.songList.size() == 12);
        assertEquals("Last Train", activity.songList.get(11).getTitle());
        assertEquals(12, activity.adapter.getItemCount());
        // The footer's loading state must end once the new page is added.
        assertTrue(!layout.isLoadingMore());
    }

    /** Pulls the list up past its tenth row: the footer shows and the next page is asked for. */
    static SimpleRefreshLayout pullUp(FinderActivity activity) {
        // Row 9 is the last of a first page of 10, so the list is put at its end before the drag.
        activity.recyclerView.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        SimpleRefreshLayout layout = activity.refreshLayout;
        long t = SystemClock.uptimeMillis();
        // A down at y=300, moves to 250 and 100, then up. That is a 200 pixel upward drag over 30
        // ms of event time.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 100, 0));
        return layout;
    }

    @Test
    public void aFailedPullUpEndsItsLoadingAndIsAskedAgain() throws Exception {
        FinderActivity activity = finder("singer", "a1", "Nora Vale");
        waitFor(() -> activity.songList != null && activity.songList.size() == 10);
        // With the server stopped the next page request fails. Loading must still end, and page
        // must stay 1 so the same page is asked for again on the next pull.
        server.stop();
        SimpleRefreshLayout layout = pullUp(activity);
        waitFor(() -> !layout.isLoadingMore());
        assertEquals(1, activity.page);
    }

    @Test
    public void tappingARowPlaysFromIt() throws Exception {
        FinderActivity activity = finder("top", "sh3", "Chart Climbers");
        waitFor(() -> activity.songList != null && activity.songList.size() == 4);

        // Row 2 of sheet sh3 is song s22. Play must start there, with all 4 songs of the sheet as
        // the play list.
        activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> PlayerClient.getInstance().getCurrentSong() != null);
        assertEquals("s22", PlayerClient.getInstance().getCurrentSong().getId());
        assertEquals(4, PlayerClient.getInstance().getPlayList().size());
    }

    @Test
    public void anArtistAnswerArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.viewPager.setCurrentItem(2);
        waitFor(() -> main.findFragment != null && main.findFragment.container != null
                && main.findFragment.container.getChildCount() == 3);
        // load again; the artist answer comes in, and the screen closes before it is shown
        main.findFragment.loadFindData();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        controller.pause().stop().destroy();
        // the answer's task runs on a detached fragment: it must not throw
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreListOpensTheTappedItemWithTheSectionsType() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(2);
        waitFor(() -> main.findFragment != null && main.findFragment.container != null
                && main.findFragment.container.getChildCount() == 3);
        ((FindItem) main.findFragment.container.getChildAt(1)).moreView.performClick();
        FinderListActivity list = Robolectric.buildActivity(FinderListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Moods", list.titleView.getText().toString());
        assertEquals(3, list.adapter.getItemCount());

        // Idling lets the list lay out its rows so row 1 has a view holder to tap.
        shadowOf(Looper.getMainLooper()).idle();
        list.listView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FinderActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 is item sh5, and it opens FinderActivity with the section's type "top".
        assertEquals("top", next.getStringExtra("type"));
        assertEquals("sh5", ((FindMenuItem) AppState.getInstance().getPayload()).getId());
    }

    @Test
    public void unknownItemTypeShowsTheEmptyView() throws Exception {
        // An item type the screen does not handle must show the empty view at once, with no
        // loading view and no song list.
        FinderActivity activity = finder("mv_other", "sh1", "Top Hits");
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertNull(activity.songList);
    }

    @Test
    public void radioStartsASessionThatPlaysItsCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The radio tab waits for the server's three categories, and the first one shown is Relax.
        waitFor(() -> main.runFragment != null && main.runFragment.radioItems.size() == 3);
        assertEquals("Relax", main.runFragment.titleView.getText().toString());
        // Page 1 is category sh5, and the start button passes that id to RunningActivity in the
        // "id" extra.
        main.runFragment.viewPager.setCurrentItem(1);
        main.runFragment.getView().findViewById(R.id.action_start).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals("sh5", start.getStringExtra("id"));

        ActivityController<RunningActivity> session = Robolectric.buildActivity(RunningActivity.class, start).setup();
        RunningActivity running = session.get();
        // the 3-2-1 countdown, then the category's first song plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> MusicPlayer.getInstance().currentSong != null);
        assertEquals("s07", MusicPlayer.getInstance().currentSong.getId());
        assertEquals("Open Road", running.titleView.getText().toString());
        // Sheet sh5 holds 5 songs, starting with s07, "Open Road".
        assertEquals(5, MusicPlayer.getInstance().playlist.size());

        // the notification's open action comes back to this session's category
        Robolectric.buildService(NannyService.class).create();
        running.sendBroadcast(new Intent("com.quatetix.start.main"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sh5", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        session.destroy();
    }

    @Test
    public void aSecondRadioSessionStartsAtItsFirstSong() throws Exception {
        ActivityController<RunningActivity> energy = Robolectric.buildActivity(RunningActivity.class,
                new Intent().putExtra("id", "sh5")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> MusicPlayer.getInstance().currentSong != null);
        // two songs of two minutes each run out: the third song plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // The move to s19 is awaited and not only asserted, so a change still posted after the
        // clock moves is given time to land.
        waitFor(() -> "s19".equals(MusicPlayer.getInstance().currentSong.getId()));
        assertEquals("s19", MusicPlayer.getInstance().currentSong.getId());
        energy.destroy();

        // A new session for sh4, started after the first is destroyed, must load its own sheet and
        // play s04, "Quiet Harbor", not continue sh5.
        Robolectric.buildActivity(RunningActivity.class, new Intent().putExtra("id", "sh4")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> "s04".equals(MusicPlayer.getInstance().playlist.get(0).getId()));
        assertEquals("Quiet Harbor", MusicPlayer.getInstance().currentSong.getTitle());
    }

    @Test
    public void aRadioSessionClosedDuringItsCountdownPlaysNothing() throws Exception {
        ActivityController<RunningActivity> session = Robolectric.buildActivity(RunningActivity.class,
                new Intent().putExtra("id", "sh5")).create().start().resume();
        assertEquals(View.VISIBLE, session.get().countdownLayout.getVisibility());
        session.pause().stop().destroy();
        // the song sheet comes in after the screen is gone
        waitFor(() -> session.get().loadingLayout.getVisibility() == View.GONE);
        assertNull(MusicPlayer.getPlayer(MusicPlayer.getInstance()));
    }

    @Test
    public void aRadioSessionWithoutSongsCanBeLeft() throws Exception {
        // The server has no sheet with this id, and the toast shows the empty answer was handled.
        ActivityController<RunningActivity> session = Robolectric.buildActivity(RunningActivity.class,
                new Intent().putExtra("id", "no-such-sheet")).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Back must then show a dialog, and the test requires it to be showing.
        session.get().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        session.destroy();
    }

    @Test
    public void searchShowsTheServersMatchesAndStoresTheKeyword() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.flowLayout) != null);
        activity.searchEditText.setText("rain");
        // The IME search action sends the keyword. The server's three matches come back in its
        // order, and "rain" becomes the only history entry.
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.resultAdapter != null);
        assertEquals(Arrays.asList("Last Train", "City Rain", "Rain on Tin"),
                Arrays.asList(activity.songs.get(0).getTitle(), activity.songs.get(1).getTitle(), activity.songs.get(2).getTitle()));
        assertEquals(3, activity.resultAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.resultRecyclerView.getVisibility());
        assertEquals(Arrays.asList("rain"), SearchHistory.getHistory(activity));
    }

    @Test
    public void suggestionsFollowTyping() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.searchEditText.setText("ju");
        // The looper clock is moved 250 ms before waiting, which the suggestion request needs
        // before it is sent. "ju" yields one suggestion, Juno Park.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> activity.referenceAdapter != null && activity.referenceAdapter.getItemCount() == 1);
        assertEquals("Juno Park", activity.suggestions.get(0));

        // New text replaces the suggestions, so the first entry becomes Slow Motion.
        activity.searchEditText.setText("slow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> "Slow Motion".equals(activity.suggestions.get(0)));
        assertEquals(View.VISIBLE, activity.referenceRecyclerView.getVisibility());
    }

    @Test
    public void emptyKeywordDoesNotSearch() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Searching with an empty field must do nothing visible: no loading view, no stored
        // history, no result adapter and no toast.
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertNull(SearchHistory.getHistory(activity));
        assertNull(activity.resultAdapter);
        assertNull(ShadowToast.getLatestToast());
    }
}
