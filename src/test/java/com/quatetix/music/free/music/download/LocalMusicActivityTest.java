/*
 * Drives LocalMusicActivity over three fake MediaStore songs that also exist as empty files, so
 * playback can open them. The rows are passed to reset() sorted by title while their ids give the
 * added order, which lets one test tell the two sort orders apart. Taps go through the all-songs
 * and artist fragments' lists, and the player client from MusicTestSupport reports what plays.
 */
package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import app.player.MusicTestSupport;

import com.quatetix.music.free.music.download.common.bean.Song;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest extends MusicTestSupport {
    @Rule public LibraryTests library = new LibraryTests();
    LocalMusicActivity activity;

    @Before
    public void setUp() throws Exception {
        // local songs are played from their files: the shadow player knows any opened file
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Empty files are enough because the transform and media info below make the shadow player
        // treat any opened file as one 180000 ms track.
        music.mkdirs();
        for (String name : new String[]{"blue", "red", "gold"}) {
            new FileOutputStream(new File(music, name + ".mp3")).close();
        }
        // Every opened descriptor maps to the single data source "local file", so one registered
        // MediaInfo covers all three songs.
        DataSource.setFileDescriptorTransform((fd, offset) -> "local file");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("local file"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // by title, as the MediaStore answers; added as Blue, Red, Gold
        reset(audio(11, "Blue", "Ann", "One", music + "/blue.mp3"),
                audio(13, "Gold", "Ann", "One", music + "/gold.mp3"),
                audio(12, "Red", "Bob", "Two", music + "/red.mp3"));
        activity = Robolectric.buildActivity(LocalMusicActivity.class,
                new Intent().putExtra("from", "main")).setup().get();
        // The whole window is laid out so the pager's fragments have bound rows before any tap.
        layout(activity.getWindow().getDecorView());
    }

    @Test
    public void tappedSongPlaysFromThere() {
        // Row 1 is Gold in the title order the provider returns, so play must start from the
        // second song.
        click(row(activity.allFragment.recyclerView, 1));
        assertEquals("Gold", client.getCurrentSong().getTitle());
        assertEquals("PLAYING", client.getPlayState());
    }

    @Test
    public void lastRowPlaysItsOwnSongAfterADelete() {
        click(row(activity.allFragment.recyclerView, 0).findViewById(R.id.compiler));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutDelete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // After Blue is deleted the rows read Gold, Red. Row 1 must play Red, the song now shown
        // there.
        click(row(activity.allFragment.recyclerView, 1));
        assertEquals("Red", client.getCurrentSong().getTitle());
    }

    @Test
    public void clockOrderIsTheAddedOrderAndNameOrderTheTitles() {
        // The first tap switches to added order (ids 11, 12, 13: Blue, Red, Gold), and the second
        // returns to title order.
        click(activity.allFragment.orderButton);
        assertEquals("Blue Red Gold", titles());
        click(activity.allFragment.orderButton);
        assertEquals("Blue Gold Red", titles());
    }

    /**
     * Joins the titles of rows 0 to 2 with single spaces, for example "Blue Red Gold".
     */
    String titles() {
        String shown = "";
        for (int i = 0; i < 3; i++) {
            shown += " " + ((TextView) row(activity.allFragment.recyclerView, i).findViewById(R.id.title)).getText();
        }
        return shown.trim();
    }

    @Test
    public void artistGroupOpensWithItsSongs() {
        // The artist is read from the row rather than assumed, so the checks hold whichever group
        // comes first: Ann has two songs and Bob has one.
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
