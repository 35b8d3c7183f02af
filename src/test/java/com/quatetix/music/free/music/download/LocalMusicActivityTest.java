package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.player.MusicTestSupport;

import com.quatetix.music.free.music.download.common.bean.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest extends MusicTestSupport {
    LocalMusicActivity activity;

    @Before
    public void setUp() {
        reset(audio(11, "Blue", "Ann", "One", "/sdcard/Music/blue.mp3"),
                audio(12, "Red", "Bob", "Two", "/sdcard/Music/red.mp3"),
                audio(13, "Gold", "Ann", "One", "/sdcard/Music/gold.mp3"));
        for (String name : new String[]{"blue", "red", "gold"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/" + name + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        activity = Robolectric.buildActivity(LocalMusicActivity.class,
                new Intent().putExtra("from", "main")).setup().get();
        layout(activity.getWindow().getDecorView());
    }

    @Test
    public void tappedSongPlaysFromThere() {
        click(row(activity.allFragment.recyclerView, 1));
        assertEquals("Red", client.getCurrentSong().getTitle());
        assertEquals("PLAYING", client.getCurrentId());
    }

    @Test
    public void artistGroupOpensWithItsSongs() {
        android.view.View group = row(activity.artistFragment.recyclerView, 0);
        String artist = ((TextView) group.findViewById(R.id.title)).getText().toString();
        click(group);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        LocalMusicDetailActivity detail = Robolectric.buildActivity(LocalMusicDetailActivity.class, opened).setup().get();
        assertEquals(artist, detail.titleView.getText().toString());
        assertEquals(artist.equals("Ann") ? 2 : 1, detail.songs.size());
        for (Song s : detail.songs) assertEquals(artist, s.getArtist());
    }
}
