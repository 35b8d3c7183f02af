/*
 * Tests downloads through DownloadService and Downloader against the local music server, and the
 * finished and downloading lists of MusicDownloadActivity. setUp clears the MusicDatabase and
 * AppSession singletons, sets media type "2" and runs RxJava io work on the subscribing thread.
 * tearDown restores the schedulers and destroys the service if a test created one. Songs come from
 * the server's Chart Climbers list, opened through OnlineTest.finder. Download rows are read back
 * with getDownloadedSongs: "1" lists finished rows, "0" unfinished ones.
 */
package com.quatetix.music.free.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.service.DownloadService;

import app.api.AppSession;
import app.music.database.MusicDatabase;
import app.player.MusicTestSupport;

import download.manager.core.Downloader;
import download.manager.core.MediaEvent;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends MusicTestSupport {
    /**
     * Only tests that need transfers to run create the service; tearDown destroys it when set.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        // Nulling the singletons makes the next getInstance start afresh for this test's
        // application, with none of an earlier test's rows.
        MusicDatabase.instance = null;
        AppSession.instance = null;
        AppSession.getInstance().setMediaType("2");
        // Trampoline runs io work immediately on the subscribing thread, so RxJava chains complete
        // in order within the test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        startServer();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        if (service != null) service.destroy();
    }

    private static MusicDatabase db() {
        return MusicDatabase.getInstance(App.getInstance());
    }

    /**
     * Searches every service start recorded on the application for DownloadService's component.
     */
    private static boolean downloadServiceStarted() {
        return shadowOf(App.getInstance()).getAllStartedServices().stream()
                .anyMatch(i -> DownloadService.class.getName().equals(i.getComponent().getClassName()));
    }

    /** The server's song list "Chart Climbers", its first song s02. */
    private static FinderActivity songList() throws Exception {
        FinderActivity activity = OnlineTest.finder("top", "sh3", "Chart Climbers");
        // The list loads asynchronously; the test waits until all four of the server list's songs
        // are in.
        waitFor(() -> activity.songList != null && activity.songList.size() == 4);
        return activity;
    }

    /** Taps download in the first row's menu. */
    private static void tapDownload(FinderActivity activity) {
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.compiler).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDownload).performClick();
        idle();
    }

    /**
     * Opens the downloads screen, switches to the downloading tab when asked, and waits up to 5 s
     * for exactly one row. It returns the list even if that count is never reached.
     */
    private RecyclerView downloadsScreen(boolean downloading) throws Exception {
        MusicDownloadActivity activity = Robolectric.buildActivity(MusicDownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        if (downloading) activity.findViewById(R.id.title_downloading).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void queuedSongDownloadsAndItsRowTurnsFinished() throws Exception {
        service = Robolectric.buildService(DownloadService.class).create();
        FinderActivity activity = songList();
        tapDownload(activity);
        Song s = activity.songList.get(0);
        assertTrue(downloadServiceStarted());
        // The transfer runs in the background; the test waits for one finished row.
        waitFor(() -> db().getDownloadedSongs("1").size() == 1);
        // Downloads land under external storage in music/AuroraDownload as <id>.wav, and the
        // finished row's url is rewritten to this path.
        File file = new File(Environment.getExternalStorageDirectory(), "music/AuroraDownload/" + s.getId() + ".wav");
        assertEquals(file.getPath(), db().getDownloadedSongs("1").get(0).getUrl());
        // The file must hold exactly the size the transfer reported. More than 44 bytes, the
        // standard WAV header, shows that audio data arrived.
        assertEquals(Downloader.getEvent(s.getUrl()).getTotalSize(), file.length());
        assertTrue(file.length() > 44);
    }

    @Test
    public void songDeletedFromDownloadsDownloadsAgain() throws Exception {
        service = Robolectric.buildService(DownloadService.class).create();
        FinderActivity activity = songList();
        tapDownload(activity);
        waitFor(() -> db().getDownloadedSongs("1").size() == 1);
        // Deleting from the finished list must also drop the database row, so the second tap is
        // not refused as already downloaded.
        LibraryTests.row(downloadsScreen(false), 0).findViewById(R.id.actionMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDelete).performClick();
        assertTrue(db().getDownloadedSongs("1").isEmpty());

        tapDownload(activity);
        waitFor(() -> db().getDownloadedSongs("1").size() == 1);
        assertEquals(1, downloadsScreen(false).getAdapter().getItemCount());
        // The repeat download leaves no stale unfinished row behind.
        assertTrue(db().getDownloadedSongs("0").isEmpty());
    }

    @Test
    public void downloadsScreenListsAndPlaysDownloadedSong() throws Exception {
        Song s = song("s02");
        // A finished row is built by hand: inserted unfinished, marked finished with "1", then
        // pointed at a 64-byte local file.
        db().insertDownload(s, "0", "0");
        db().updateDownloadFinished(s.getUrl(), "1");
        File file = new File(Environment.getExternalStorageDirectory(), "music/AuroraDownload/s02.wav");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[64]);
        String path = file.getPath();
        db().updateDownloadUrl(s.getUrl(), path);
        // Replaces bindPlayer's 180000 ms with 2000 ms for this test's sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = downloadsScreen(false);
        View row = LibraryTests.row(list, 0);
        assertEquals("Title s02", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        idle();
        assertEquals("s02", client.getCurrentSong().getId());
        // A downloaded song plays from its local path, not its remote URL.
        assertEquals(path, client.getCurrentSong().getUrl());
        assertEquals("PLAYING", client.getPlayState());
    }

    @Test
    public void rowBelowADeletedSongPlaysItsOwnSong() throws Exception {
        // Two finished rows without files; only their titles and click targets matter here.
        for (String id : new String[] {"s02", "s03"}) {
            db().insertDownload(song(id), "0", "0");
            db().updateDownloadFinished(song(id).getUrl(), "1");
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = Robolectric.buildActivity(MusicDownloadActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The lower row's title is read before the delete. Afterwards row 0 must play that song,
        // not the deleted one that used to sit at that index.
        String below = ((TextView) LibraryTests.row(list, 1).findViewById(R.id.title)).getText().toString();
        LibraryTests.row(list, 0).findViewById(R.id.actionMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDelete).performClick();

        LibraryTests.row(list, 0).performClick();
        idle();
        assertEquals(below, client.getCurrentSong().getTitle());
    }

    @Test
    public void pausedTransferResumesIntoTheSameFile() throws Exception {
        service = Robolectric.buildService(DownloadService.class).create();
        Song s = song("s03");
        s.setUrl("http://media.musicserver.example/audio/s03.wav");
        db().insertDownload(s, "0", "0");
        RecyclerView list = downloadsScreen(true);
        View toggle = LibraryTests.row(list, 0).findViewById(R.id.downloadStatus);
        // The transfer starts directly through Downloader; the row's toggle then pauses it.
        Downloader.start(s.getUrl());
        toggle.performClick();
        MediaEvent event = Downloader.getEvent(s.getUrl());
        // Pausing may lag the click, so the partial file is checked only once the status reads
        // pause.
        waitFor(() -> event.getStatus() == MediaEvent.STATUS_PAUSE);
        File file = new File(event.getPath());
        assertTrue(file.length() > 0 && file.length() < event.getTotalSize());
        View row = LibraryTests.row(list, 0);
        int progress = ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress();
        // Progress is an integer percent strictly between 0 and 100, and the label shows the same
        // number followed by %.
        assertTrue(progress > 0 && progress < 100);
        assertEquals(progress + "%", ((TextView) row.findViewById(R.id.percent)).getText().toString());
        assertEquals("1", db().getDownloadedSongs("0").get(0).getDownloadState());

        // Tapping the toggle again resumes. The finished file must be the same file, grown to the
        // full size, and the row's url must point at it.
        LibraryTests.row(list, 0).findViewById(R.id.downloadStatus).performClick();
        waitFor(() -> db().getDownloadedSongs("1").size() == 1);
        assertEquals(event.getTotalSize(), file.length());
        assertEquals(file.getPath(), db().getDownloadedSongs("1").get(0).getUrl());
    }

    @Test
    public void alreadyDownloadedSongIsNotQueuedAgain() throws Exception {
        Song s = new Song();
        s.setId("s02");
        s.setUrl("http://media.musicserver.example/audio/s02.wav");
        // An existing row, left unfinished here, is enough for the tap to queue nothing: no
        // service start and no Downloader event.
        db().insertDownload(s, "0", "0");
        FinderActivity activity = songList();
        assertEquals("s02", activity.songList.get(0).getId());
        tapDownload(activity);
        assertFalse(downloadServiceStarted());
        assertNull(Downloader.getEvent(s.getUrl()));
    }

    @Test
    public void failedTransferReportsItsErrorAndRowStaysUnfinished() throws Exception {
        service = Robolectric.buildService(DownloadService.class).create();
        FinderActivity activity = songList();
        // the server goes away before the transfer
        server.stop();
        tapDownload(activity);
        String url = activity.songList.get(0).getUrl();
        // With the server gone, the event must reach the error status. The row then stays in the
        // unfinished list under its remote URL.
        waitFor(() -> Downloader.getEvent(url).getStatus() == MediaEvent.STATUS_ERROR);
        assertEquals(MediaEvent.STATUS_ERROR, Downloader.getEvent(url).getStatus());
        assertEquals(url, db().getDownloadedSongs("0").get(0).getUrl());
    }
}
