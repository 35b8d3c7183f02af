/*
 * Tests the multi-select ManagerActivity over three fake songs given to it as AppState's recent
 * songs. Taps select rows, the header counts the selection, and the bottom actions either add the
 * selection to a picked playlist or delete it. Playlists are inserted straight into MusicDatabase
 * and checked there after the picker is used.
 */
package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MusterPickDialog;
import app.media.tools.MediaLoader;
import app.music.database.MusicDatabase;
import app.util2.AppState;
import app.util2.model.CategoryItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {
    @Rule public LibraryTests library = new LibraryTests();
    ManagerActivity manager;
    RecyclerView list;

    @Before
    public void setUp() {
        reset(audio(11, "Blue", "Ann", "One", "/sdcard/Music/blue.mp3"),
                audio(12, "Red", "Bob", "Two", "/sdcard/Music/red.mp3"),
                audio(13, "Gold", "Ann", "One", "/sdcard/Music/gold.mp3"));
        // The recent songs are filled in provider order (Blue, Red, Gold) before the activity is
        // built, and its list shows them in that order.
        AppState.getInstance().setRecentSongs(MediaLoader.querySongsWithFilter(RuntimeEnvironment.getApplication(), true));
        manager = Robolectric.buildActivity(ManagerActivity.class,
                new Intent().putExtra("type", "music").putExtra("from", "local_music")).setup().get();
        list = manager.findViewById(R.id.recyclerView);
    }

    @Test
    public void selectionIsAddedToPickedPlaylist() {
        MusicDatabase db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insertSongMenu("Mix", "2", "2", "0");
        click(row(list, 0));
        // Rows 0 and 2, Blue and Gold, are selected.
        click(row(list, 2));
        assertEquals("2 selected", ((TextView) manager.findViewById(R.id.headTitle)).getText().toString());

        click(manager.findViewById(R.id.layoutAddMuster));
        MusterPickDialog pick = (MusterPickDialog) ShadowDialog.getLatestDialog();
        // Row 1 is Mix, the only playlist, after the picker's leading row. Both selected songs
        // must land in it.
        click(row(pick.recyclerView, 1));
        CategoryItem mix = db.getSongMenus().get(0);
        assertEquals("Mix", mix.getName());
        assertEquals(2, db.getSongsInMenu(mix.getId()).size());
    }

    @Test
    public void selectAllAfterOneTapSelectsEachSongOnce() {
        click(row(list, 0));
        // Select-all after one tap must count three, not four, so the song already selected is not
        // counted twice.
        click(manager.findViewById(R.id.selectStatus));
        assertEquals("3 selected", ((TextView) manager.findViewById(R.id.headTitle)).getText().toString());
    }

    @Test
    public void pickerListsAPlaylistWithoutName() {
        MusicDatabase.getInstance(RuntimeEnvironment.getApplication()).insertSongMenu(null, "2", "2", "0");
        click(row(list, 0));
        click(manager.findViewById(R.id.layoutAddMuster));
        MusterPickDialog pick = (MusterPickDialog) ShadowDialog.getLatestDialog();
        // The null-named playlist must appear in the picker with an empty title.
        assertEquals("", ((TextView) row(pick.recyclerView, 1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deletedSongLeavesTheList() {
        click(row(list, 1));
        click(manager.findViewById(R.id.layoutTrash));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting Red at row 1 leaves two rows, with Gold moved up to position 1.
        assertEquals("Gold", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
    }
}
