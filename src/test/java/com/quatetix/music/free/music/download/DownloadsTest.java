package com.quatetix.music.free.music.download;

import static org.junit.Assert.assertEquals;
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

import app.music.database.MusicDatabase;
import app.player.MusicTestSupport;

import download.manager.core.Downloader;
import download.manager.core.MediaEvent;
import download.manager.core.listener.DownloadListener;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends MusicTestSupport {
    private MusicServer server;
    private ServiceController<DownloadService> service;

    @Before
    public void startServer() {
        MusicDatabase.instance = null;
        server = MusicServer.start(0, "2");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        if (service != null) service.destroy();
        server.stop();
    }

    private static MusicDatabase db() {
        return MusicDatabase.getInstance(App.getInstance());
    }

    private static Song serverSong(String id, String file) {
        Song s = song(id);
        s.setUrl("http://media.musicserver.example/audio/" + file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return s;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Plays the song, taps download on the now-playing screen, and runs the service it started. */
    private MusicPlayerActivity queueFromPlayer(Song s) {
        playQueue(s);
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.layoutDownload).performClick();
        assertEquals(DownloadService.class.getName(),
                shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());
        service = Robolectric.buildService(DownloadService.class).create();
        return activity;
    }

    private RecyclerView downloadsScreen(boolean downloading) {
        MusicDownloadActivity activity = Robolectric.buildActivity(MusicDownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        if (downloading) activity.findViewById(R.id.title_downloading).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void queuedSongDownloadsAndItsRowTurnsFinished() {
        Song s = serverSong("s01", "s01.wav");
        queueFromPlayer(s);
        waitFor(() -> db().getDownloadedSongs("1").size() == 1);
        File file = new File(Environment.getExternalStorageDirectory(), "music/AuroraDownload/s01.wav");
        assertEquals(file.getPath(), db().getDownloadedSongs("1").get(0).getUrl());
        assertEquals(Downloader.getEvent(s.getUrl()).getTotalSize(), file.length());
        assertTrue(file.length() > 44);
    }

    @Test
    public void downloadsScreenListsAndPlaysDownloadedSong() {
        Song s = serverSong("s02", "s02.wav");
        db().insertDownload(s, "0", "0");
        db().updateDownloadFinished(s.getUrl(), "1");
        String path = new File(Environment.getExternalStorageDirectory(), "music/AuroraDownload/s02.wav").getPath();
        db().updateDownloadUrl(s.getUrl(), path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = downloadsScreen(false);
        View row = LibraryTests.row(list, 0);
        assertEquals("Title s02", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        idle();
        assertEquals("s02", client.getCurrentSong().getId());
        assertEquals(path, client.getCurrentSong().getUrl());
    }

    @Test
    public void pausedTransferResumesIntoTheSameFile() {
        service = Robolectric.buildService(DownloadService.class).create();
        Song s = serverSong("s03", "s03.wav");
        db().insertDownload(s, "0", "0");
        RecyclerView list = downloadsScreen(true);
        View toggle = LibraryTests.row(list, 0).findViewById(R.id.downloadStatus);
        Downloader.start(s.getUrl());
        toggle.performClick();
        MediaEvent event = Downloader.getEvent(s.getUrl());
        waitFor(() -> event.getStatus() == MediaEvent.STATUS_PAUSE);
        File file = new File(event.getPath());
        assertTrue(file.length() > 0 && file.length() < event.getTotalSize());
        View row = LibraryTests.row(list, 0);
        int progress = ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress();
        assertTrue(progress > 0 && progress < 100);
        assertEquals(progress + "%", ((TextView) row.findViewById(R.id.percent)).getText().toString());

        LibraryTests.row(list, 0).findViewById(R.id.downloadStatus).performClick();
        waitFor(() -> db().getDownloadedSongs("1").size() == 1);
        assertEquals(event.getTotalSize(), file.length());
        assertEquals(file.getPath(), db().getDownloadedSongs("1").get(0).getUrl());
    }

    @Test
    public void alreadyDownloadedSongIsNotQueuedAgain() {
        Song s = serverSong("s04", "s04.wav");
        db().insertDownload(s, "0", "0");
        playQueue(s);
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        waitFor(() -> activity.downloaded);
        activity.findViewById(R.id.layoutDownload).performClick();
        assertNull(shadowOf(App.getInstance()).getNextStartedService());
        assertNull(Downloader.getEvent(s.getUrl()));
    }

    @Test
    public void failedTransferReportsItsErrorAndRowStaysUnfinished() {
        final String[] failed = {null};
        DownloadListener listener = new DownloadListener() {
            public void onStart(MediaEvent event) {}
            public void onWait(MediaEvent event) {}
            public void onPause(MediaEvent event) {}
            public void onProgress(MediaEvent event, float progress, long size) {}
            public void onError(String id, MediaEvent event, Reason reason) { failed[0] = id; }
            public void onFinish(MediaEvent event) {}
            public void onRemove(MediaEvent event) {}
        };
        Downloader.addListener(listener);
        Song s = serverSong("s05", "s05.mp3");
        queueFromPlayer(s);
        waitFor(() -> failed[0] != null);
        assertEquals(s.getUrl(), failed[0]);
        assertEquals(MediaEvent.STATUS_ERROR, Downloader.getEvent(s.getUrl()).getStatus());
        assertEquals(s.getUrl(), db().getDownloadedSongs("0").get(0).getUrl());
        Downloader.removeListener(listener);
    }
}
