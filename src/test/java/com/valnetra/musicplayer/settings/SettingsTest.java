/*
 * Drives the settings screen under Robolectric by tapping preference rows as the list would, then
 * checks what each choice changes. These are the theme on restarted and later screens, queue
 * wrap-around in the playback service, the library's tabs, cleared artwork and play counts, and
 * restored defaults. Screens that restart themselves are followed by building a new activity from
 * the intent they started. ThemeManager caches settings in a static instance, so forgetSettings
 * clears it after each test, and tests call reset with the context to read the stored preferences
 * again.
 */
package com.valnetra.musicplayer.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.widget.ListView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.PlayerPreferences;
import com.valnetra.musicplayer.core.ThemeManager;
import com.valnetra.musicplayer.database.ArtworkCache;
import com.valnetra.musicplayer.host.HostDevice;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlayMusicService;
import com.valnetra.musicplayer.ui.activities.ExplorerActivity;
import com.valnetra.musicplayer.ui.activities.MainActivity;
import com.valnetra.musicplayer.ui.activities.SettingsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screen under test; open and followRestart replace it, so fragment and tap always act on
     * the newest screen.
     */
    private SettingsActivity screen;

    @After
    public void forgetSettings() {
        ThemeManager.reset(null); // the cached settings outlive the test in this class loader
    }

    private SettingsActivity open(Intent intent) {
        screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return screen;
    }

    private PreferenceFragment fragment() {
        // The preferences live in a framework PreferenceFragment inside the container and are
        // found by the container's id.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row of the preference, as a finger on the settings list would. */
    private void tap(String key) {
        ListView list = fragment().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by identity against the fragment's own Preference object, so only that row
            // is clicked, and nothing is clicked if the key is absent; idle then runs any dialog
            // or restart the tap posts.
            if (list.getAdapter().getItem(i) == fragment().findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The restart the screen asked for: it finished and started itself again. */
    private SettingsActivity followRestart() {
        // A restart is checked as the screen finishing plus a started intent for the settings
        // screen; open then builds the new screen from that intent.
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private PlayMusicService library() {
        // Adds two songs of 1000 ms each and creates the service before binding, so the connector
        // reaches it; tests drive the returned instance directly.
        HostDevice.install();
        HostDevice.addSong("One", "Ann", "First", "Rock", 1000);
        HostDevice.addSong("Two", "Ann", "First", "Rock", 1000);
        PlayMusicService service = HostDevice.createService(PlayMusicService.class);
        MusicServiceConnector.bind(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private int primaryColor(android.app.Activity screen) {
        TypedValue value = new TypedValue();
        // Passing true for resolveRefs follows the theme attribute to its colour, so data holds
        // the colour value itself rather than a resource reference.
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themeChoiceRestartsTheScreenInItAndStaysForLaterScreens() {
        open(null);
        String[] themes = {"pink", "green"};
        int[] colors = {R.color.pink, R.color.green};
        // For t = 0 the test clicks item 3 and expects pink, and for t = 1 it clicks item 4 and
        // expects green; each choice restarts the screen, and the stored theme name is checked
        // too.
        for (int t = 0; t < 2; t++) {
            tap("preference_player_theme");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3 + t);
            shadowOf(Looper.getMainLooper()).idle();
            followRestart();
            assertEquals(app.getColor(colors[t]), primaryColor(screen));
            assertEquals(themes[t], ThemeManager.getInstance(app).getTheme());
        }
        // The next app start reads the app's own preferences file.
        ThemeManager.reset(app);
        open(null);
        // After the reset the green theme comes from storage alone, and the player's main screen,
        // built once the library is set up, uses it as well.
        assertEquals(app.getColor(R.color.green), primaryColor(screen));
        library();
        assertEquals(app.getColor(R.color.green),
                primaryColor(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void playAgainWrapsTheQueueAndLibraryTabsReachTheLibrary() {
        open(null);
        // The tap toggles the play-again checkbox before the service is created.
        tap("preference_playagain_playback");
        PlayMusicService service = library();
        service.playAt(1); // the queue's last song ends
        shadowOf(Looper.getMainLooper()).idle();
        // onCompletion is called by hand for the end of the last song; with play again set, the
        // queue wraps back to the first song, "One", and keeps playing.
        service.onCompletion(service.getMediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("One", service.getCurrentSong().title);
        assertTrue(service.isPlaying());
        tap("preference_music_lib_tabs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 1 are ticked in the multi-choice dialog and confirmed with the positive
        // button; a library built afterwards shows five tabs.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) Robolectric.buildActivity(ExplorerActivity.class).setup().get()
                .findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount()); // Songs, Albums, Artists, Playlists, Genres
    }

    @Test
    public void clearArtworkDeletesImagesArtworkAndPlayCounts() throws Exception {
        File image = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "album.jpg");
        assertTrue(image.createNewFile());
        // Records an artwork path under key 7 for an image placed in the app's pictures folder,
        // plus one play of song 12, so the clear has a file, a path and a count to remove.
        ArtworkCache.setArtworkPath(app, 7, 3, image.getPath());
        ArtworkCache.incrementPlayCount(app, 12); // one play of song 12
        open(null);
        tap("preference_clear_download");
        assertFalse(image.exists());
        assertNull(ArtworkCache.getArtworkPath(app, 7));
        assertEquals(0, ArtworkCache.getCount(app, 12));
        assertEquals(app.getString(R.string.toast_clear_artwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearPreferencesBringsEveryDefaultBack() {
        open(null);
        // Three settings are changed first, the theme through item 3 with a restart, play again,
        // and the tab set, so the clear has each of them to undo.
        tap("preference_player_theme");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        followRestart();
        tap("preference_playagain_playback");
        tap("preference_music_lib_tabs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing shows a toast and restarts the screen, and the rebuilt screen takes the default
        // deep orange colour.
        tap("preference_clear_preference");
        assertEquals(app.getString(R.string.toast_clear_preferences), ShadowToast.getTextOfLatestToast());
        followRestart();
        assertEquals(app.getColor(R.color.deep_orange), primaryColor(screen));
        assertFalse(((CheckBoxPreference) fragment().findPreference("preference_playagain_playback")).isChecked());
        // Theme "0", play again off and a null tab set are read through the cached managers; reset
        // then reads storage again and still gets "0", so the default was written to storage and
        // not only cached.
        assertEquals("0", ThemeManager.getInstance(app).getTheme());
        assertFalse(ThemeManager.getInstance(app).isPlayAgain());
        assertNull(PlayerPreferences.getMusicLibTabs(app));
        ThemeManager.reset(app); // as the next start
        assertEquals("0", ThemeManager.getInstance(app).getTheme());
    }
}
