/*
 * Robolectric tests drive the player screen against a fake device library from HostDevice. Each
 * test adds songs, goes through the splash into MainActivity with start(), then clicks console
 * buttons, drags the seek bar, swipes the album-art pager or sends touch events to the queue list.
 * It checks on-screen labels together with the bound service reached through
 * MusicServiceConnector.service. The activity under test is kept in main, so tearDown can destroy
 * it and several tests can restart it. Playback time and posted work only move forward through
 * idle(), which advances the main looper clock.
 */
package com.valnetra.musicplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.ThemeManager;
import com.valnetra.musicplayer.database.ArtworkCache;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.host.HostDevice;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.ui.activities.MainActivity;
import com.valnetra.musicplayer.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Controller of the player activity that is currently open; start() replaces it, and a test
     * sets it to null when there is nothing left for tearDown to destroy.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // The system creates the bound service on bindService, as a device does.
        System.setProperty("robolectric.bindRealServices", "true");
        HostDevice.install();
        HostDevice.grantStoragePermissions();
    }

    @After
    public void tearDown() {
        // Null when the test never reached the player or already dropped an activity that finished
        // itself.
        if (main != null) main.pause().stop().destroy();
        ThemeManager.reset(RuntimeEnvironment.getApplication());
        // System properties are global to the JVM, so the flag set in setUp is cleared to keep it
        // out of later tests.
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Five songs whose ids follow this order (B2 is 5, as the play-count test reads). Durations
     * are in ms: 200000 ms is shown as "03:20". Only the three Alpha songs make up the starting
     * queue the tests expect.
     */
    private void addLibrary() {
        HostDevice.addSong("A1", "Ann", "Alpha", "Rock", 200000);
        HostDevice.addSong("A2", "Ann", "Alpha", "Rock", 190000);
        HostDevice.addSong("A3", "Ann", "Alpha", "Rock", 180000);
        HostDevice.addSong("B1", "Bob", "Beta", "Pop", 170000);
        HostDevice.addSong("B2", "Bob", "Beta", "Pop", 160000);
    }

    /**
     * Advances the clock in 100 ms slices so that repeating callbacks such as position updates run
     * at each step. The time is rounded up to whole slices: idle(250) runs three slices, or 300
     * ms, and idle(0) runs none.
     */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The splash needs 2 s of looper time before it starts the player, and the assert fails the
     * test otherwise. The splash is destroyed before MainActivity is built from its intent, and
     * 500 ms are allowed for binding and filling the console.
     */
    private MainActivity start(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle(2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("splash opened the player", next);
        splash.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(500);
        return main.get();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /**
     * The 300 ms let the service call and the UI refresh posted by the click run before the test
     * asserts.
     */
    private void click(int id) {
        main.get().findViewById(id).performClick();
        idle(300);
    }

    @Test
    public void consolePlaysPausesSkipsAndSeeks() {
        addLibrary();
        start(null);
        assertEquals("A1", text(R.id.console_title));
        assertEquals("Ann", text(R.id.console_artist));
        assertEquals("03:20", text(R.id.console_duration));
        // The play button's content description tells its state: "Play" while paused, "Pause"
        // while playing.
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());

        click(R.id.console_play);
        assertTrue(MusicServiceConnector.service.isPlaying());
        assertEquals("Pause", main.get().findViewById(R.id.console_play).getContentDescription());
        // 3000 ms of looper time move the shadow player forward, so the position label reads
        // 00:03.
        idle(3000);
        assertEquals("00:03", text(R.id.console_position));

        click(R.id.console_next);
        click(R.id.console_next);
        assertEquals("A3", text(R.id.console_title));
        click(R.id.console_previous);
        assertEquals("A2", text(R.id.console_title));
        click(R.id.console_play);
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());

        // Seeking while paused moves the media player itself to 60000 ms, not just the label.
        seek(60000);
        assertEquals("01:00", text(R.id.console_position));
        assertEquals(60000, MusicServiceConnector.service.getMediaPlayer().getCurrentPosition());

        // Swipes on the album art: left to right goes back, right to left goes on.
        swipe(0.1f, 0.9f);
        assertEquals("A1", text(R.id.console_title));
        swipe(0.9f, 0.1f);
        assertEquals("A2", text(R.id.console_title));
        // After the swipes the song plays, although it was paused before them.
        assertTrue(MusicServiceConnector.service.isPlaying());
    }

    @Test
    public void queueMarksPlaysAndReorders() {
        addLibrary();
        start(null);
        // The menu item opens the queue panel; its list holds only the three Alpha songs.
        shadowOf(main.get()).clickMenuItem(R.id.queue);
        idle(600);
        RecyclerView queue = (RecyclerView) main.get().findViewById(R.id.queue_recycler_view);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.queue_list_layout).getVisibility());
        assertEquals(3, queue.getAdapter().getItemCount());
        assertEquals("A3", rowText(queue, 2, R.id.name));
        // Paused: the current row shows the play icon, not the bars.
        assertEquals(View.VISIBLE, row(queue, 0).findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, row(queue, 0).findViewById(R.id.vumeter).getVisibility());

        // Tapping row 1 plays A2, and the level bars move from row 0 to row 1.
        row(queue, 1).performClick();
        idle(600);
        assertEquals("A2", text(R.id.console_title));
        assertEquals(View.VISIBLE, row(queue, 1).findViewById(R.id.vumeter).getVisibility());
        assertEquals(View.GONE, row(queue, 0).findViewById(R.id.vumeter).getVisibility());

        // Long-press the last row, drag it over the middle one, then to the top and let go.
        float x = queue.getWidth() / 2f, h = row(queue, 0).getHeight();
        long t = SystemClock.uptimeMillis();
        // With row height h, y = 2.5h is the middle of row 2 (A3). Holding for 800 ms lets the
        // press count as a long-press before the drag starts.
        queue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 2.5f, 0));
        idle(800);
        // Each step moves up 0.16h, so y goes 2.34h, 2.18h and so on down to 0.9h at step 10,
        // which lies inside row 0.
        for (int i = 1; i <= 10; i++) {
            queue.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, h * (2.5f - i * 0.16f), 0));
            idle(100);
        }
        // Held at the top edge the list scrolls on every frame, so the finger lifts at once.
        queue.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 1, 0));
        queue.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1, 0));
        idle(1000);
        // A3 is now first and the others shift down one row. The playing A2 keeps its bars at row
        // 2.
        assertEquals("A3", rowText(queue, 0, R.id.name));
        assertEquals("A1", rowText(queue, 1, R.id.name));
        assertEquals(View.VISIBLE, row(queue, 2).findViewById(R.id.vumeter).getVisibility());
        // Previous follows the new order: from A2 at row 2 it goes to A1 at row 1.
        click(R.id.console_previous);
        assertEquals("A1", text(R.id.console_title));
    }

    @Test
    public void queueEndStopsOrWrapsAndRepeatOneReplays() {
        addLibrary();
        start(null);
        click(R.id.console_next);
        click(R.id.console_next);
        seek(178000);
        idle(3000);
        assertEquals("A3", text(R.id.console_title));
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());

        // Settings: "play again" on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
        // The listener is called by hand after the commit, so ThemeManager picks up the new value
        // before play is pressed.
        prefs.edit().putBoolean("preference_playagain_playback", true).commit();
        ThemeManager.getInstance(main.get()).onPreferenceChanged(main.get(), "preference_playagain_playback", prefs);
        click(R.id.console_play);
        seek(178000);
        idle(3000);
        // With play-again on, the end of the last song wraps round to A1, which plays.
        assertEquals("A1", text(R.id.console_title));
        assertTrue(MusicServiceConnector.service.isPlaying());

        click(R.id.console_repeat);
        assertEquals("Repeat one: on", text(R.id.console_repeat));
        // A1 lasts 200000 ms. From 198000, it ends after 2000 ms, and repeat-one restarts it at 0,
        // so about 1000 ms later the position reads 00:01.
        seek(198000);
        idle(3000);
        assertEquals("A1", text(R.id.console_title));
        assertTrue(MusicServiceConnector.service.isPlaying());
        assertEquals("00:01", text(R.id.console_position));
    }

    @Test
    public void shuffleKeepsCurrentFirstAndOffRestoresOrder() {
        addLibrary();
        start(null);
        click(R.id.console_next);
        // Turning shuffle on keeps the current song at the head of the queue: A2, whose id is 2.
        click(R.id.console_shuffle);
        assertEquals("Shuffle: on", text(R.id.console_shuffle));
        long[] queue = MusicServiceConnector.service.getQueue();
        assertEquals(2, queue[0]);
        assertEquals("A2", text(R.id.console_title));
        Set<String> played = new HashSet<>();
        played.add(text(R.id.console_title));
        // The two nexts reach the other two songs, so the set ends up holding all three titles.
        click(R.id.console_next);
        played.add(text(R.id.console_title));
        click(R.id.console_next);
        played.add(text(R.id.console_title));
        assertEquals(new HashSet<>(Arrays.asList("A1", "A2", "A3")), played);

        String current = text(R.id.console_title);
        // Turning shuffle off restores the ids in library order, and the current song stays put.
        click(R.id.console_shuffle);
        assertArrayEquals(new long[]{1, 2, 3}, MusicServiceConnector.service.getQueue());
        assertEquals(current, text(R.id.console_title));
        click(R.id.console_previous);
        List<String> order = Arrays.asList("A1", "A2", "A3");
        // Previous goes to the song before the current one in library order, and stays on A1 when
        // A1 is current. For example, current A3 gives A2, while current A1 gives index -1,
        // clamped to 0, which is A1.
        assertEquals(order.get(Math.max(order.indexOf(current) - 1, 0)), text(R.id.console_title));
    }

    @Test
    public void sessionComesBackPausedOnNextStart() {
        addLibrary();
        start(null);
        click(R.id.console_next);
        // A drag moves A2 to the top: the song, not its old position, comes back
        MusicServiceConnector.service.moveQueueItem(1, 0);
        // The session is closed here; the next start() builds a new splash and a new player.
        main.pause().stop().destroy();
        start(null);
        assertEquals("A2", text(R.id.console_title));
        assertFalse(MusicServiceConnector.service.isPlaying());
        // The library still has songs, so the empty layout stays hidden.
        assertEquals(View.GONE, main.get().findViewById(R.id.empty_main_layout).getVisibility());
    }

    @Test
    public void sessionOnASongDeletedSinceComesBackOnTheFirstSong() {
        addLibrary();
        start(null);
        // The songs tab plays the 4th song of the whole library (not the 5th, whose play count another test reads)
        MusicServiceConnector.service.playCursor(MusicProvider.querySongs(main.get()), 3, 230, -1L, true);
        // Ids 3, 4 and 5 are A3, B1 and B2, so the song last played is gone when the player comes
        // back.
        main.pause().stop().destroy();
        for (String id : new String[]{"3", "4", "5"})
            main.get().getContentResolver().delete(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
        // The test runs twice, so the state left by the first start on A1 also brings the player
        // back to A1, paused. The previous run's activity is destroyed first because start()
        // overwrites main.
        for (int run = 0; run < 2; run++) {
            if (run > 0) main.pause().stop().destroy();
            start(null);
            assertEquals("A1", text(R.id.console_title));
            assertFalse(MusicServiceConnector.service.isPlaying());
        }
    }

    @Test
    public void emptyLibraryShowsEmptyLayout() {
        // With no songs added, the splash still opens the player, which shows the empty layout.
        start(null);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_main_layout).getVisibility());
        assertEquals("No music found on this device", text(R.id.empty_main_text));
        // A finger on the window where the hidden console's buttons lie reaches none of them
        View decor = main.get().getWindow().getDecorView();
        for (int id : new int[] {R.id.console_previous, R.id.console_play, R.id.console_next}) {
            View button = main.get().findViewById(id);
            int[] at = new int[2];
            // Window coordinates match what the decor view receives, so each tap lands on the
            // middle of a hidden console button.
            button.getLocationInWindow(at);
            float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // A down followed 50 ms later by an up at the same point makes a tap.
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle(300);
        }
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_main_layout).getVisibility());
    }

    @Test
    public void unpluggingOrLosingFocusPauses() {
        addLibrary();
        start(null);
        click(R.id.console_play);
        // A call takes the focus for a while, then gives it back: the song goes on
        AudioManager audio = (AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE);
        // The listener is the one the service gave with its last focus request; the test calls it
        // in place of the system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(300);
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());
        // A brief loss pauses but keeps the focus request, so no listener has been abandoned and
        // the later gain can resume playback.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(300);
        assertTrue(MusicServiceConnector.service.isPlaying());

        // The noisy-audio broadcast leads to a started-service intent, which
        // deliverStartedServices hands to the service, which then pauses and shows the toast.
        main.get().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(300);
        deliverStartedServices();
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Headphones unplugged: playback paused", toast.getText().toString());

        // Another player takes the focus for good; play then starts the same song again
        click(R.id.console_play);
        // EMULATE makes the shadow player react to calls made in a wrong state the way a device
        // player does.
        shadowOf(MusicServiceConnector.service.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(300);
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());
        click(R.id.console_play);
        // After a full loss, play starts the same song, A1, again.
        assertEquals("A1", text(R.id.console_title));
        assertTrue(MusicServiceConnector.service.isPlaying());
    }

    @Test
    public void missingSongFileStopsPlaybackAndShowsIt() {
        addLibrary();
        // Id 2 is A2. Setting the data source for its URI throws IOException, so moving to it from
        // A1 stops playback.
        Uri gone = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "2");
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), gone), new IOException());
        start(null);
        click(R.id.console_play);
        click(R.id.console_next);
        assertFalse(MusicServiceConnector.service.isPlaying());
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());
    }

    @Test
    public void songPlayedFromTheLibraryThenSwipedBackPlaysTheOneBefore() {
        addLibrary();
        start(null);
        // The library plays its third song and brings the player back to it
        MusicServiceConnector.service.playAt(2);
        main.pause().stop();
        main.newIntent(new Intent(main.get(), MainActivity.class)
                .putExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", true)
                .putExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", 2));
        main.restart().start().resume();
        idle(600);
        assertEquals("A3", text(R.id.console_title));
        swipe(0.1f, 0.9f);
        // Swiping back from A3 gives A2, so the pager follows the queue position passed in the
        // intent.
        assertEquals("A2", text(R.id.console_title));
    }

    @Test
    public void playerBroughtBackWithoutServiceGoesThroughTheSplash() {
        addLibrary();
        // With no service reachable, MainActivity opened directly sends the user to the splash and
        // finishes itself.
        MusicServiceConnector.service = null;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        // The activity is already finishing, so tearDown must skip it.
        main = null;
    }

    @Test
    public void openingAnAudioFilePlaysItAndCountsIt() {
        addLibrary();
        // The VIEW intent names B2's file. The player opens on B2, plays it, and counts one play
        // for song id 5.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Music/B2.mp3")));
        assertEquals("B2", text(R.id.console_title));
        assertTrue(MusicServiceConnector.service.isPlaying());
        assertEquals(1, ArtworkCache.getCount(main.get(), 5));
        click(R.id.console_play);
        click(R.id.console_play);
        // Pausing and resuming the same song does not count it again.
        assertEquals(1, ArtworkCache.getCount(main.get(), 5));
    }

    @Test
    public void splashAsksAgainAfterRefusal() {
        addLibrary();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity screen = shadowOf(splash.get());
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        // The storage permissions are requested with code 1107, and the results below answer that
        // request.
        assertEquals(1107, asked.requestCode);
        int no = PackageManager.PERMISSION_DENIED, yes = PackageManager.PERMISSION_GRANTED;
        // "Don't ask again": the system refuses at once, so the splash does not ask again
        splash.get().onRequestPermissionsResult(1107, asked.requestedPermissions, new int[]{no, no});
        idle(2000);
        // Refused with no rationale to show, the splash makes no new request, so the last request
        // is still the same object.
        assertSame(asked, screen.getLastRequestedPermission());
        shadowOf(splash.get().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Once a rationale is due for the write permission, a refusal leads to a fresh request and
        // the player is not opened.
        splash.get().onRequestPermissionsResult(1107, asked.requestedPermissions, new int[]{no, no});
        idle(2000);
        assertNotSame(asked, screen.getLastRequestedPermission());
        assertFalse(openedPlayer(screen));

        HostDevice.grantStoragePermissions();
        // When both permissions are granted, the splash goes on to open the player.
        splash.get().onRequestPermissionsResult(1107, asked.requestedPermissions, new int[]{yes, yes});
        idle(2000);
        assertTrue(openedPlayer(screen));
    }

    /**
     * Empties the list of started activities, so a later call sees only newer starts. It returns
     * true if any of them targets MainActivity; intents without a component count as no.
     */
    private static boolean openedPlayer(ShadowActivity screen) {
        boolean opened = false;
        for (Intent i; (i = screen.getNextStartedActivity()) != null; ) {
            opened |= i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        return opened;
    }

    private void deliverStartedServices() {
        // The system hands each startService intent to the running service.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Intents without an action are skipped; each delivered intent is given start id 1.
            if (i.getAction() != null) MusicServiceConnector.service.onStartCommand(i, 0, 1);
        }
        idle(300);
    }

    private void seek(int ms) {
        // The user drags the seek bar.
        SeekBar bar = (SeekBar) main.get().findViewById(R.id.console_seekbar);
        // The listener is called in the order of a real drag (start, change marked as from the
        // user, stop), and 600 ms let the seek and the label update finish.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, ms, true);
        seek.onStopTrackingTouch(bar);
        idle(600);
    }

    private View row(RecyclerView queue, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here; the three queue rows fit on screen.
        return queue.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(RecyclerView queue, int position, int id) {
        return ((TextView) row(queue, position).findViewById(id)).getText().toString();
    }

    /**
     * fromX and toX are fractions of the pager's width. Ten moves 10 ms apart cover the distance:
     * from 0.1 to 0.9, x runs 0.18w, 0.26w and so on up to 0.9w. The up comes at 110 ms, and 1000
     * ms let the page settle and the song change.
     */
    private void swipe(float fromX, float toX) {
        View pager = main.get().findViewById(R.id.pageview);
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    w * (fromX + (toX - fromX) * i / 10), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * toX, y, 0));
        idle(1000);
    }
}
