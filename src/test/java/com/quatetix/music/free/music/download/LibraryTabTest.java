/*
 * Exercises the library tab (MineFragment) inside a bare FragmentActivity. Playlists are made
 * through its "+" dialog and songs come from the two fake MediaStore rows set in setUp. Results
 * are read back from the tab's list, the picker dialog, the database and the MusterActivity built
 * from the intent the tab starts. The tab's list holds two rows before any playlist, so a new
 * playlist shows at position 2. The player client whose current song one test reads comes from
 * MusicTestSupport.
 */
package com.quatetix.music.free.music.download;

import static com.quatetix.music.free.music.download.LibraryTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.common.bean.Song;

import app.dialog.InputDialog;
import app.dialog.MusterDialog;
import app.dialog.MusterPickDialog;
import app.dialog.MusicPlayerSheet;
import app.event.SongStateHub;
import app.finder.LocalMusicFragment;
import app.finder.MineFragment;
import app.media.tools.MediaLoader;
import app.music.database.MusicDatabase;
import app.player.MusicTestSupport;
import app.ui.adapter.MusterAdapter;
import app.util2.AppState;
import app.util2.model.CategoryItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest extends MusicTestSupport {
    @Rule public LibraryTests library = new LibraryTests();
    FragmentActivity host;
    MineFragment mine;

    @Before
    public void setUp() {
        reset(audio(11, "Blue", "Ann", "One", "/sdcard/Music/blue.mp3"),
                audio(12, "Red", "Bob", "Two", "/sdcard/Music/red.mp3"));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mine = (MineFragment) show(new MineFragment());
    }

    /**
     * Adds the fragment over the activity's content view and commits synchronously. It then drains
     * the main looper so posted loads, with IO run in place by reset(), have filled the views
     * before returning.
     */
    Fragment show(Fragment f) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    /** Library "+" opens the input dialog; the name typed makes a new song playlist. */
    void newPlaylist(String name) {
        click(mine.rootView.findViewById(R.id.addSongMenu));
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edittext)).setText(name);
        click(input.findViewById(R.id.positive));
    }

    @Test
    public void songAddedToNewPlaylistShowsInItAndInItsCount() {
        // The local music count shows the two MediaStore rows. After one playlist the list holds 3
        // items, with the new one at position 2.
        assertEquals("2", mine.localMusicTitle.getText().toString());
        newPlaylist("Road");
        assertEquals(3, mine.adapter.getItemCount());
        assertEquals("Road", mine.items.get(2).getName());

        // local music: the row menu of "Blue" > add to playlist > "Road" (after the header and the favourites)
        AppState.getInstance().setSongs(MediaLoader.querySongsWithFilter(host, true));
        LocalMusicFragment local = (LocalMusicFragment) show(new LocalMusicFragment());
        click(row(local.recyclerView, 0).findViewById(R.id.compiler));
        click(((MusicPlayerSheet) ShadowDialog.getLatestDialog()).findViewById(R.id.layoutAddMuster));
        MusterPickDialog pick = (MusterPickDialog) ShadowDialog.getLatestDialog();
        // The picker shows three rows here, with "Road" at position 2.
        assertEquals(3, pick.adapter.getItemCount());
        click(row(pick.recyclerView, 2));

        // The test never reloads the tab, so a count of 1 on Road's row shows the tab picked up
        // the added song by itself.
        TextView count = row(mine.recyclerView, 2).findViewById(R.id.subtitle);
        assertEquals("1", count.getText().toString());

        click(row(mine.recyclerView, 2));
        // Robolectric records started activities but does not launch them, so MusterActivity is
        // built from the captured intent.
        Intent opened = shadowOf(host).getNextStartedActivity();
        MusterActivity muster = Robolectric.buildActivity(MusterActivity.class, opened).setup().get();
        idle();
        assertEquals("Blue", muster.songs.get(0).getTitle());
        assertEquals(1, muster.songs.size());
    }

    @Test
    public void deletedPlaylistIsGoneAfterReload() {
        newPlaylist("Old");
        String id = mine.items.get(2).getId();
        MusicDatabase.getInstance(host).addSongToMenu(MediaLoader.querySongsWithFilter(host, true).get(0), id);

        click(row(mine.recyclerView, 2).findViewById(R.id.compiler));
        click(((MusterDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.layoutDelete));
        // onMusterCreated reloads the tab's playlists from the database. After the delete only the
        // two fixed rows remain, and the playlist's song links are gone as well.
        mine.onMusterCreated();
        idle();
        assertEquals(2, mine.items.size());
        assertEquals(0, MusicDatabase.getInstance(host).getSongsInMenu(id).size());
    }

    @Test
    public void playlistWithoutNameShowsAndOpens() {
        // A playlist with a null name is inserted directly because the dialog refuses empty names.
        // Its screen must show an empty title.
        MusicDatabase.getInstance(host).insertSongMenu(null, "2", "2", "0");
        mine.onMusterCreated();
        idle();
        click(row(mine.recyclerView, 2));
        MusterActivity muster = Robolectric.buildActivity(MusterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("", muster.title.getText().toString());
    }

    @Test
    public void playlistsShowAgainWhenTheTabViewIsRebuilt() {
        // Detach and attach tear down and rebuild the fragment's view, so the new RecyclerView's
        // adapter must be filled again. Two items means the fixed rows came back.
        host.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        idle();
        assertEquals(2, mine.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void rowReboundBeforeItsCountArrivesShowsItsNewPlaylist() {
        newPlaylist("Road");
        MusicDatabase.getInstance(host).addSongToMenu(MediaLoader.querySongsWithFilter(host, true).get(0), mine.items.get(2).getId());
        MusterPickDialog pick = new MusterPickDialog(host, null);
        pick.show();
        idle();
        // background loads now wait here; the row bound first (Road, one song) answers last
        ArrayList<Runnable> io = new ArrayList<>();
        // From here on, IO work is queued in io instead of running in place, so the test chooses
        // the order in which the answers arrive.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        MusterAdapter.MusterViewHolder row = mine.adapter.onCreateViewHolder(mine.recyclerView, 0);
        // One holder is bound to position 2 (Road, one song) and then reused for position 0, as
        // recycling does. Each bind starts its own load.
        mine.adapter.onBindViewHolder(row, 2);
        mine.adapter.onBindViewHolder(row, 0);
        RecyclerView.ViewHolder pickRow = pick.adapter.onCreateViewHolder(pick.recyclerView, 0);
        pick.adapter.onBindViewHolder(pickRow, 2);
        pick.adapter.onBindViewHolder(pickRow, 1);
        // Running the queue backwards delivers the newest bind's answer first and Road's stale
        // answer last. Both holders must still show "0", the count for their latest position.
        for (int i = io.size() - 1; i >= 0; i--) io.get(i).run();
        idle();
        assertEquals("0", row.subtitleText.getText().toString());
        assertEquals("0", ((TextView) pickRow.itemView.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void playlistRowPlaysFromTheReloadedList() {
        newPlaylist("Road");
        CategoryItem road = mine.items.get(2);
        MusicDatabase db = MusicDatabase.getInstance(host);
        for (Song song : MediaLoader.querySongsWithFilter(host, true)) db.addSongToMenu(song, road.getId());
        // MusterActivity is built without an intent, so the playlist it shows is handed over
        // through AppState's payload.
        AppState.getInstance().setPayload(road);
        MusterActivity muster = Robolectric.buildActivity(MusterActivity.class).setup().get();
        idle();
        // another screen takes the first song out of the playlist and tells the listeners
        db.deleteSongFromMenu(muster.songs.get(0).getId(), road.getId());
        SongStateHub.getInstance().dispatchMusterChanged(road.getId());
        idle();
        assertEquals(1, muster.songs.size());
        // The tap must play the song now at row 0 of the reloaded list, not the one that sat there
        // before the removal.
        click(row(muster.recyclerView, 0));
        assertEquals(muster.songs.get(0).getTitle(), client.getCurrentSong().getTitle());
    }
}
