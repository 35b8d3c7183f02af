/*
 * Checks playlist rules in MusicDatabase through the same input dialog the app shows, then reads
 * the database directly. Each test starts from reset(), which clears the singletons and runs IO
 * work in place, so the dialog's write has finished before the assertions run. The bare
 * FragmentActivity only supplies a context and window for the dialogs.
 */
package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ActionSheetDialog;
import app.dialog.InputDialog;
import app.dialog.MusterPickDialog;
import app.media.tools.Dialogs;
import app.music.database.MusicDatabase;
import app.util2.model.CategoryItem;

import com.quatetix.music.free.music.download.common.bean.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    @Rule public LibraryTests library = new LibraryTests();
    FragmentActivity host;
    MusicDatabase db;

    @Before
    public void setUp() {
        reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        db = MusicDatabase.getInstance(host);
    }

    /**
     * Drives the default input dialog as a user would. It shows the dialog with the given type and
     * takes it back as the latest dialog Robolectric saw. It then fills the text field and taps
     * positive, and the click also drains the main looper.
     */
    void input(String type, String name) {
        Dialogs.showDefaultInputDialog(host, type, false, null);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        click(dialog.findViewById(R.id.positive));
    }

    @Test
    public void emptyPlaylistNameIsRefused() {
        input("2", "");
        assertEquals(0, db.getSongMenus().size());
        // An empty name must leave the table empty and must also raise the can_not_null toast.
        assertEquals(host.getString(R.string.can_not_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songIsNotAddedTwiceToOnePlaylist() {
        input("2", "Road");
        String id = db.getSongMenus().get(0).getId();
        Song song = new Song();
        song.setId("7");
        song.setTitle("Blue");
        db.addSongToMenu(song, id);
        // The same song id is added twice to one playlist, which must still hold exactly one row.
        db.addSongToMenu(song, id);
        assertEquals(1, db.getSongsInMenu(id).size());
    }

    @Test
    public void videoPickerListsOnlyVideoPlaylists() {
        input("2", "Songs");
        input("1", "Clips");
        final CategoryItem[] picked = {null};
        Dialogs.showVideoActionsDialog(host, false, true, new Dialogs.VideoActionsCallback() {
            public void onShare() { }
            public void onResult(CategoryItem item) { picked[0] = item; }
            public void onDelete() { }
            public void onNewMuster() { }
            public void onError() { }
        });
        click(((ActionSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.layoutAddMuster));
        MusterPickDialog pick = (MusterPickDialog) ShadowDialog.getLatestDialog();
        // The picker must hold two rows with "Clips" at position 1, so the type "2" playlist made
        // first is not offered. The picked item must carry Clips' own type "1".
        assertEquals(2, pick.adapter.getItemCount());
        click(row(pick.recyclerView, 1));
        assertEquals("Clips", picked[0].getName());
        assertEquals("1", picked[0].getType());
    }
}
