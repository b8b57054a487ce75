/*
 * Tests the song info screen under Robolectric. It shows a song's fields, duration and play count,
 * saves edits to the music store, and downloads album artwork from a local artwork server into the
 * app's pictures folder. setUp gives each test a new database helper, two songs and a running
 * server, and tearDown stops the server. Downloads run on background threads, so idleUntil
 * alternates looper steps with real sleeps. Tests that hold the server's monitor keep its answer
 * back while they tap, rotate or cancel.
 */
package com.valnetra.musicplayer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.database.ArtworkCache;
import com.valnetra.musicplayer.database.MusicDatabaseHelper;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.host.ArtworkServer;
import com.valnetra.musicplayer.host.HostDevice;
import com.valnetra.musicplayer.ui.activities.MusicInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicInfoActivityTest {

    /**
     * Serves the images in the stubs/artwork folder; it is stopped after each test.
     */
    private ArtworkServer server;
    /**
     * Ids returned when the two songs were added; only the first song's album has an image in the
     * folder.
     */
    private long berg, lamps;

    @Before
    public void setUp() throws Exception {
        // The app's database helper is a process-wide singleton; each test starts a new app.
        Field db = MusicDatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null)
            ((MusicDatabaseHelper) db.get(null)).close();
        db.set(null, null);
        HostDevice.install();
        HostDevice.grantStoragePermissions();
        // "Anna Berg - Northern Lines.png" is in the stand-in's folder; nothing for "Neon Rain".
        berg = HostDevice.addSong("Morning Light", "Anna Berg", "Northern Lines", "Folk", 215000);
        lamps = HostDevice.addSong("City at Night", "The Lamps", "Neon Rain", "Electronic", 301000);
        server = ArtworkServer.install(new File("stubs/artwork"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityController<MusicInfoActivity> start(long id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MusicInfoActivity.class)
                .putExtra("com.valnetra.musicplayer.music.id", id);
        // setup runs create, start and resume, so the screen shows its data; the controller is
        // returned so tests can also recreate the activity.
        return Robolectric.buildActivity(MusicInfoActivity.class, i).setup();
    }

    private static MusicInfoActivity open(long id) {
        return start(id).get();
    }

    /** Edits the title on the edit screen and saves it. */
    private static void editTitle(Activity a, String title) {
        // Each menu click is followed by idle, so the edit fields exist before typing and the
        // saved view is in place afterwards.
        shadowOf(a).clickMenuItem(R.id.edit);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.musictitle)).setText(title);
        shadowOf(a).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the search and download threads work, for at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s in total;
        // the sleep gives background threads real time and the looper step runs the callbacks they
        // post. It returns when done holds or time runs out without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static DialogFragment dialog(Activity a, String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void infoShowsEachSong() {
        // PlayMusicService counts a play of the song loaded this way.
        ArtworkCache.incrementPlayCount(RuntimeEnvironment.getApplication(), berg);
        // Two increments give "Played 2 times", while the other song, never counted, shows 0.
        ArtworkCache.incrementPlayCount(RuntimeEnvironment.getApplication(), berg);
        MusicInfoActivity a = open(berg);
        assertEquals("Morning Light", text(a, R.id.musicname));
        assertEquals("Northern Lines", text(a, R.id.musicalbum));
        assertEquals("Anna Berg", text(a, R.id.musicartist));
        // 215000 ms is 215 s, which is 3 min 35 s and is shown as "03:35"; likewise 301000 ms
        // gives "05:01".
        assertEquals("03:35", text(a, R.id.musicduration));
        assertEquals("Played 2 times", text(a, R.id.stats_count));
        ImageView art = (ImageView) a.findViewById(R.id.musicart);
        // Before any download the image comes from the default artwork drawable.
        assertEquals(R.drawable.ic_artwork, shadowOf(art.getDrawable()).getCreatedFromResId());

        MusicInfoActivity b = open(lamps);
        assertEquals("City at Night", text(b, R.id.musicname));
        assertEquals("05:01", text(b, R.id.musicduration));
        assertEquals("Played 0 times", text(b, R.id.stats_count));
    }

    @Test
    public void editSavesNewTitleAndShowsIt() {
        MusicInfoActivity a = open(berg);
        assertTrue(shadowOf(a).clickMenuItem(R.id.edit));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.musictitle)).setText("Morning Glory");
        assertTrue(shadowOf(a).clickMenuItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Song info saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Morning Glory", text(a, R.id.musicname));
        assertEquals("Northern Lines", text(a, R.id.musicalbum));
        // Reading the song back through the provider shows that the new title was written to the
        // store and the other fields were left unchanged.
        Song stored = MusicProvider.getSong(a, berg);
        assertEquals("Morning Glory", stored.title);
        assertEquals("Anna Berg", stored.artist);

        a.onBackPressed();
        // Back after a saved edit ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void upAfterATitleEditGivesOk() {
        MusicInfoActivity a = open(berg);
        editTitle(a, "Morning Glory");
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void anEditIsKeptThroughARotation() {
        ActivityController<MusicInfoActivity> c = start(berg);
        editTitle(c.get(), "Morning Glory");
        // After recreate, back still gives RESULT_OK, so the saved edit survives the rebuild.
        c.recreate();
        c.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void saveOfAMissingSongWritesNothing() {
        // Id 999 was never added, so the screen has no song; save is then not handled and shows no
        // toast.
        MusicInfoActivity a = open(999);
        shadowOf(a).clickMenuItem(R.id.edit);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.musictitle)).setText("Morning Glory");
        assertFalse(shadowOf(a).clickMenuItem(R.id.save));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editTooShortAlbumWritesNothing() {
        MusicInfoActivity a = open(berg);
        shadowOf(a).clickMenuItem(R.id.edit);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.musicalbum)).setText("EP");
        assertFalse(shadowOf(a).clickMenuItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("EP", ((EditText) a.findViewById(R.id.musicalbum)).getText().toString());
        assertEquals("Northern Lines", MusicProvider.getSong(a, berg).album);
        // Two presses of back end the screen, and since nothing was saved the result is
        // RESULT_CANCELED.
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void downloadArtworkShowsAndRecordsIt() throws Exception {
        MusicInfoActivity a = open(berg);
        a.findViewById(R.id.downloadmetadata).performClick();
        // executePendingTransactions shows the waiting dialog now, before any idle could let it
        // close again.
        a.getFragmentManager().executePendingTransactions();
        assertTrue(dialog(a, "WaitingDialog").getDialog().isShowing());
        // The waiting dialog is removed once the download ends.
        idleUntil(() -> dialog(a, "WaitingDialog") == null);
        assertNull(dialog(a, "WaitingDialog"));

        // Recorded in the artwork cache, where the album grid, pager and notification read it.
        String path = MusicProvider.getSong(a, berg).artworkPath;
        assertNotNull(path);
        File pictures = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The image is written into the pictures folder, and its bytes equal those of the folder's
        // file for that artist and album.
        assertEquals(pictures, new File(path).getParentFile());
        assertArrayEquals(Files.readAllBytes(new File("stubs/artwork/Anna Berg - Northern Lines.png").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        ImageView art = (ImageView) a.findViewById(R.id.musicart);
        // The new drawable may be set later by a background load, so the test waits for it and
        // then checks that it is not the default.
        idleUntil(() -> art.getDrawable() != null);
        assertTrue(shadowOf(art.getDrawable()).getCreatedFromResId() != R.drawable.ic_artwork);

        // Back after a download gives RESULT_OK together with an intent whose action is
        // ACTION_UPDATE_ARTWORK.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(MusicInfoActivity.ACTION_UPDATE_ARTWORK, shadowOf(a).getResultIntent().getAction());
    }

    @Test
    public void downloadWithoutMatchShowsCannotBeFound() throws Exception {
        MusicInfoActivity a = open(lamps);
        a.findViewById(R.id.downloadmetadata).performClick();
        // The toast arrives only once the search thread has answered, so the test waits for it; no
        // artwork path is stored.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The artwork cannot be found", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a, "WaitingDialog"));
        assertNull(MusicProvider.getSong(a, lamps).artworkPath);
    }

    @Test
    public void downloadWithoutNetworkShowsNoInternet() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means no connection, so the tap shows InfoDialog at once and no
        // waiting dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MusicInfoActivity a = open(berg);
        a.findViewById(R.id.downloadmetadata).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(a, "InfoDialog").getDialog().isShowing());
        assertNull(dialog(a, "WaitingDialog"));
    }

    @Test
    public void waitingDialogComesBackAfterARotationAndCancelCloses() {
        ActivityController<MusicInfoActivity> c = start(berg);
        // The click and the rotation happen while the monitor is held, so the search is still
        // waiting when the screen is rebuilt, and the waiting dialog must be restored in the new
        // activity.
        synchronized (server) {
            c.get().findViewById(R.id.downloadmetadata).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            c.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog waiting = (AlertDialog) dialog(c.get(), "WaitingDialog").getDialog();
        assertTrue(waiting.isShowing());
        // The negative button cancels the download and removes the dialog fragment.
        waiting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(c.get(), "WaitingDialog"));
    }

    @Test
    public void cancelInWaitingDialogStopsTheSearch() throws Exception {
        MusicInfoActivity a = open(berg);
        // The stand-in holds its answer while the test holds its lock.
        synchronized (server) {
            a.findViewById(R.id.downloadmetadata).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) dialog(a, "WaitingDialog").getDialog())
                    .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the lock is released, about 2 s of looper and real time let any late answer
        // arrive; none may show a toast, reopen the dialog or store a path, which shows that
        // cancel stopped the search.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNull(dialog(a, "WaitingDialog"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(MusicProvider.getSong(a, berg).artworkPath);
    }
}
