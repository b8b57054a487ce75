/*
 * Drives the music library through its real screens under Robolectric. setUp puts five songs into
 * the host device and binds the playback service. openLibrary stores the chosen tab set and
 * reaches the library from the player's menu, and each test then taps tabs, search, rows, popups
 * and dialogs. Robolectric starts no activity by itself, so openGroup and editOnInfoScreen take
 * the intent the library asked to start, and back hands a finished group screen's result to the
 * library as the system would. idle runs after each action so loaders and posted work finish
 * before the assertions.
 */
package com.valnetra.musicplayer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.database.MediaStoreHelper;
import com.valnetra.musicplayer.host.HostDevice;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlayMusicService;
import com.valnetra.musicplayer.ui.activities.ExplorerActivity;
import com.valnetra.musicplayer.ui.activities.ExplorerGroupActivity;
import com.valnetra.musicplayer.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The music library as a user meets it: tabs, search, group screens, playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class LibraryTest {

    /**
     * Kept across helpers so openGroup, back and rotateWith all act on the same library activity,
     * and so rotateWith can recreate it.
     */
    private ActivityController<ExplorerActivity> explorer;
    /**
     * Id returned when the "Dusk" song was added; editOnInfoScreen checks that the info intent
     * carries it and renames that song in the store.
     */
    private long dusk;

    @Before
    public void setUp() {
        // The device must be installed and storage granted before songs are added and before any
        // screen queries the media store.
        HostDevice.install();
        HostDevice.grantStoragePermissions();
        // Five songs on two albums, two artists and two genres
        HostDevice.addSong("Dawn", "Ann", "First", "Rock", 300000);
        // The last argument is the length in milliseconds; the lengths differ, so a list kept in
        // length order would differ from one kept in the order added.
        HostDevice.addSong("Noon", "Ann", "First", "Rock", 100000);
        dusk = HostDevice.addSong("Dusk", "Ann", "First", "Rock", 200000);
        HostDevice.addSong("Rain", "Bob", "Second", "Jazz", 150000);
        HostDevice.addSong("Snow", "Bob", "Second", "Jazz", 250000);
        // The service is created and the connector bound before any screen exists, so tapping a
        // song finds MusicServiceConnector.service ready; idle lets the binding callbacks run.
        HostDevice.createService(PlayMusicService.class);
        MusicServiceConnector.bind(RuntimeEnvironment.getApplication(), null);
        idle();
    }

    /**
     * Advances the main looper five times by 100 ms of simulated time, so work posted with a short
     * delay, and work that posted work posts in turn, runs before the caller asserts.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The tab set is written with commit, which writes before returning, so the library reads it
     * when it is created; with no arguments an empty set is stored.
     */
    private ExplorerActivity openLibrary(String... tabs) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valnetra.musicplayer.preferences", 0)
                .edit().putStringSet("preference_music_lib_tabs", new HashSet<>(Arrays.asList(tabs))).commit();
        // The player's "music library" menu opens the library
        MainActivity player = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(player).clickMenuItem(R.id.musiclibrary);
        // The library is built from the intent the player's menu started, because Robolectric only
        // records started activities and does not create them.
        explorer = Robolectric.buildActivity(ExplorerActivity.class, shadowOf(player).getNextStartedActivity()).setup();
        idle();
        return explorer.get();
    }

    private static void showTab(Activity a, int tab) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
    }

    /** The shown page's root view. */
    private static View page(ExplorerActivity a) {
        // Only the page whose user-visible hint is set counts, since the pager also keeps
        // neighbouring pages created; null entries from the manager are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f != null && f.getUserVisibleHint())
                return f.getView();
        throw new AssertionError("no page shown");
    }

    /** The texts of view textId in every row of the list. */
    private static List<String> rows(View root, int textId) {
        // Reads only the children laid out now, not the adapter, so it checks what is on screen;
        // rows without the text view, such as a group header, add nothing.
        RecyclerView list = root.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first laid-out row whose text equals the given text exactly; when none matches
     * it throws AssertionError, which fails the test at the lookup.
     */
    private static View row(View root, int textId, String text) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().equals(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Null means the empty view is hidden, which the tests use to check that clearing the search
     * brings the list back.
     */
    private static String emptyText(View root) {
        View empty = root.findViewById(R.id.emptyroot);
        return empty.getVisibility() == View.VISIBLE
                ? ((TextView) empty.findViewById(R.id.emptytext)).getText().toString() : null;
    }

    /** Taps the toolbar's search and types the text. */
    private static void search(Activity a, String text) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // The search item is expanded only when it is collapsed; after that, each call just
        // replaces the query, and passing false filters on the typed text without a submit.
        if (!item.isActionViewExpanded())
            toolbar.findViewById(R.id.action_search).performClick();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(text, false);
        idle();
    }

    /** Opens the group whose grid cell shows the title; returns the started group screen. */
    private ExplorerGroupActivity openGroup(String title) {
        // The library starts the group screen for a result, so the intent is taken from the
        // for-result record and the group activity is built from it by hand.
        row(page(explorer.get()), R.id.grouptitle, title).performClick();
        Intent intent = shadowOf(explorer.get()).getNextStartedActivityForResult().intent;
        ExplorerGroupActivity group = Robolectric.buildActivity(ExplorerGroupActivity.class, intent).setup().get();
        idle();
        return group;
    }

    /** Ends the group screen with back and gives its result to the library, as Android does. */
    private void back(ExplorerGroupActivity group) {
        // Deleting a playlist finishes its screen by itself, so back is pressed only while the
        // screen is still open.
        if (!group.isFinishing())
            group.onBackPressed();
        ShadowActivity shadow = shadowOf(group);
        // receiveResult pairs this intent, which names the group screen, with the library's
        // pending request, then delivers the code and data the group screen set.
        Intent started = new Intent(explorer.get(), ExplorerGroupActivity.class);
        shadowOf(explorer.get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private static void popupItem(Activity a, View row, String title) {
        // Idle before reading the popup, so that the popup window is showing.
        row.findViewById(R.id.more_options).performClick();
        idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // that ListView.
        ListView menu = (ListView) (content instanceof ListView ? content
                : ((android.view.ViewGroup) content).getChildAt(0));
        // Every item whose text equals the title is clicked; the loop does not stop at the first
        // match.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals(title))
                menu.performItemClick(null, i, 0);
        idle();
    }

    private static Dialog dialog(Activity a, String tag) {
        // Idle first so the dialog fragment's commit has run; these dialogs are kept by the
        // framework fragment manager, not the support one.
        idle();
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void answer(Dialog d, int button) {
        // Dialogs here come either as the framework AlertDialog or as the appcompat one, two
        // unrelated classes, so each needs its own cast to reach getButton.
        if (d instanceof AlertDialog)
            ((AlertDialog) d).getButton(button).performClick();
        else
            ((android.support.v7.app.AlertDialog) d).getButton(button).performClick();
        idle();
    }

    /** Opens the row's info screen, renames the song there and returns; gives the list's titles. */
    private List<String> editOnInfoScreen(Activity a, View root, String title) {
        popupItem(a, row(root, R.id.songtitle, title), "Info");
        // The info screen itself is never built; the test checks the request instead, expecting
        // request code 10002 and a song id extra equal to dusk.
        ShadowActivity.IntentForResult info = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10002, info.requestCode);
        assertEquals(dusk, info.intent.getLongExtra("com.valnetra.musicplayer.music.id", -1));
        // The song is renamed to its title plus " II" directly in the store; RESULT_OK then
        // reaches the caller, and the titles returned show whether its list reloaded.
        ContentValues cv = new ContentValues();
        cv.put("title", title + " II");
        MediaStoreHelper.updateSong(a, dusk, cv);
        shadowOf(a).receiveResult(info.intent, Activity.RESULT_OK, null);
        idle();
        return rows(root, R.id.songtitle);
    }

    @Test
    public void tabsListTheLibraryAndSearchFiltersTheShownTab() {
        ExplorerActivity a = openLibrary("111", "222");
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTabAt(i).getText().toString());
        // Five tabs: the first three come in a fixed order, while playlists and genres are only
        // checked to be present, so their positions are read from titles below.
        assertEquals(5, titles.size());
        assertTrue(titles.subList(0, 3).equals(Arrays.asList("Songs", "Albums", "Artists")));
        assertTrue(titles.containsAll(Arrays.asList("Playlists", "Genres")));

        // Songs appear in the order they were added, not sorted by title or length.
        assertEquals(Arrays.asList("Dawn", "Noon", "Dusk", "Rain", "Snow"), rows(page(a), R.id.songtitle));
        // No title contains "bo", so the two rows left show that the search also matches the
        // artist, ignoring case.
        search(a, "bo");
        assertEquals(Arrays.asList("Rain", "Snow"), rows(page(a), R.id.songtitle));
        search(a, "zzz");
        assertEquals("Nothing matches \"zzz\"", emptyText(page(a)));
        search(a, "");
        // Clearing the query hides the empty view and brings all five rows back.
        assertEquals(null, emptyText(page(a)));
        assertEquals(5, rows(page(a), R.id.songtitle).size());
        // A song edited on its info screen shows its new title on return
        assertEquals("Dusk II", editOnInfoScreen(a, page(a), "Dusk").get(2));

        // Expected cells for tab 1 (albums) and tab 2 (artists), indexed by tab - 1; tabs 3 and 4
        // hold playlists and genres in either order.
        String[][] expected = {{"First", "Second"}, {"Ann", "Bob"}};
        for (int tab = 1; tab < 5; tab++) {
            showTab(a, tab);
            // titles tells which of tabs 3 and 4 is the playlists page; that page has no playlists
            // yet, so only its empty text is checked.
            boolean playlists = titles.get(tab).equals("Playlists");
            List<String> cells = rows(page(a), R.id.grouptitle);
            if (playlists) {
                assertEquals("No playlists yet: tap + to create one", emptyText(page(a)));
                continue;
            }
            // Genres are listed in the order added, rock before jazz, not alphabetically.
            List<String> all = tab < 3 ? Arrays.asList(expected[tab - 1]) : Arrays.asList("Rock", "Jazz");
            assertEquals(all, cells);
            // Types two letters from the second cell that the first cell lacks, for example
            // "Second" gives "ec" and "Jazz" gives "az", so only the second cell should remain.
            search(a, all.get(1).substring(1, 3));
            assertEquals(all.subList(1, 2), rows(page(a), R.id.grouptitle));
            search(a, "zzz");
            assertEquals("Nothing matches \"zzz\"", emptyText(page(a)));
            search(a, "");
            assertEquals(all, rows(page(a), R.id.grouptitle));
        }
    }

    @Test
    public void groupScreenPlaysFromTheTappedSongAndPlaysAll() {
        // Opened with an empty stored tab set; tabs 1 and 2 are then used as the album page and
        // the artist page.
        openLibrary();
        showTab(explorer.get(), 1);
        ExplorerGroupActivity album = openGroup("First");
        View root = album.findViewById(android.R.id.content);
        // The group screen's header row gives the album title and a song count, and its songs keep
        // the order in which they were added.
        assertEquals(Arrays.asList("First"), rows(root, R.id.title));
        assertEquals(Arrays.asList("3 songs"), rows(root, R.id.songs_count));
        assertEquals(Arrays.asList("Dawn", "Noon", "Dusk"), rows(root, R.id.songtitle));

        // Tapping the third song starts the player at zero-based position 2 and queues the album's
        // three songs, with playback starting at the tapped one.
        row(root, R.id.songtitle, "Dusk").performClick();
        idle();
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", -1));
        assertEquals("Dusk", MusicServiceConnector.service.getCurrentSong().title);
        assertTrue(MusicServiceConnector.service.isPlaying());
        assertEquals(3, MusicServiceConnector.service.getQueue().length);

        showTab(explorer.get(), 2);
        ExplorerGroupActivity artist = openGroup("Bob");
        // Play all on the second artist's screen starts from that artist's first song and closes
        // the screen.
        artist.findViewById(R.id.fab_play).performClick();
        idle();
        assertEquals("Rain", MusicServiceConnector.service.getCurrentSong().title);
        assertTrue(artist.isFinishing());
    }

    @Test
    public void playlistCreateFillRemoveRenameDelete() {
        ExplorerActivity a = openLibrary("111");
        // With no playlist yet, "Add" with the existing-playlist choice adds to none
        popupItem(a, row(page(a), R.id.songtitle, "Dawn"), "Add to playlist");
        answer(dialog(a, "SongActionDialog"), DialogInterface.BUTTON_POSITIVE);
        showTab(a, 3);
        // A positive answer with no name typed creates no playlist, so the empty text stays.
        page(a).findViewById(R.id.fab_plus).performClick();
        answer(dialog(a, "CreatePlaylistDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No playlists yet: tap + to create one", emptyText(page(a)));
        page(a).findViewById(R.id.fab_plus).performClick();
        ((EditText) dialog(a, "CreatePlaylistDialog").findViewById(R.id.playlist_name)).setText("Road");
        answer(dialog(a, "CreatePlaylistDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Road"), rows(page(a), R.id.grouptitle));

        // Songs of different lengths, added longest first, then shortest, then one in between;
        // the last one through "new playlist", which makes a second playlist
        showTab(a, 0);
        // With a single playlist the existing-playlist choice can only be Road, so Dawn and Noon
        // are added there.
        for (String song : new String[]{"Dawn", "Noon", "Rain"}) {
            popupItem(a, row(page(a), R.id.songtitle, song), "Add to playlist");
            Dialog add = dialog(a, "SongActionDialog");
            if (song.equals("Rain")) {
                add.findViewById(R.id.radiobutton_createnewplaylist).performClick();
                ((EditText) add.findViewById(R.id.create_new_playlist)).setText("Trip");
            }
            answer(add, DialogInterface.BUTTON_POSITIVE);
        }
        // Two playlists now exist, so Road is picked in the spinner by its text instead of relying
        // on the default position; idle lets the selection callback run.
        popupItem(a, row(page(a), R.id.songtitle, "Dusk"), "Add to playlist");
        Dialog add = dialog(a, "SongActionDialog");
        android.widget.Spinner spinner = add.findViewById(R.id.playlist_spinner);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals("Road"))
                spinner.setSelection(i);
        idle();
        answer(add, DialogInterface.BUTTON_POSITIVE);

        showTab(a, 3);
        List<String> playlists = rows(page(a), R.id.grouptitle);
        // Compared as sets because the order of the playlist cells is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("Road", "Trip")), new HashSet<>(playlists));
        ExplorerGroupActivity road = openGroup("Road");
        View root = road.findViewById(android.R.id.content);
        // Road keeps its songs in the order added, Dawn (300000 ms), Noon (100000 ms), Dusk
        // (200000 ms), where length order would give Noon, Dusk, Dawn; the rename made through the
        // info screen shows on return.
        assertEquals(Arrays.asList("Dawn", "Noon", "Dusk II"), editOnInfoScreen(road, root, "Dusk"));

        // Removing a song reloads the list, and the header count drops from 3 to 2.
        popupItem(road, row(root, R.id.songtitle, "Noon"), "Remove from playlist");
        assertEquals(Arrays.asList("Dawn", "Dusk II"), rows(root, R.id.songtitle));
        assertEquals(Arrays.asList("2 songs"), rows(root, R.id.songs_count));

        // clickMenuItem returns true only when the menu item is handled.
        assertTrue(shadowOf(road).clickMenuItem(R.id.rename_playlist));
        Dialog rename = dialog(road, "RenamePlaylistDialog");
        ((EditText) rename.findViewById(R.id.playlist_name)).setText("Long road");
        answer(rename, DialogInterface.BUTTON_POSITIVE);
        // The header on the open screen updates at once; back then delivers the result so the
        // library grid shows the new name.
        assertEquals(Arrays.asList("Long road"), rows(root, R.id.title));
        back(road);
        assertTrue(rows(page(a), R.id.grouptitle).contains("Long road"));

        // Reopening the screen shows that the removal and the rename were stored, not only
        // displayed.
        road = openGroup("Long road");
        assertEquals(Arrays.asList("Dawn", "Dusk II"), rows(road.findViewById(android.R.id.content), R.id.songtitle));
        // Deleting finishes the screen at once, so back only delivers the result, after which Trip
        // is the only playlist left.
        assertTrue(shadowOf(road).clickMenuItem(R.id.delete_playlist));
        assertTrue(road.isFinishing());
        back(road);
        assertEquals(Arrays.asList("Trip"), rows(page(a), R.id.grouptitle));
    }

    /** A rotation closes a playlist dialog whose buttons would no longer reach the list. */
    private void rotateWith(String tag) {
        // Idle so the dialog's show commit has run and its tag can be found before the rotation.
        idle();
        assertTrue(explorer.get().getFragmentManager().findFragmentByTag(tag) != null);
        // recreate destroys and rebuilds the library as a configuration change would; the dialog
        // fragment must not come back afterwards.
        explorer.recreate();
        idle();
        assertEquals(null, explorer.get().getFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void aRotationClosesTheCreatePlaylistDialog() {
        showTab(openLibrary("111"), 3);
        page(explorer.get()).findViewById(R.id.fab_plus).performClick();
        rotateWith("CreatePlaylistDialog");
    }

    @Test
    public void aRotationClosesTheAddToPlaylistDialog() {
        ExplorerActivity a = openLibrary();
        popupItem(a, row(page(a), R.id.songtitle, "Dawn"), "Add to playlist");
        rotateWith("SongActionDialog");
    }
}
