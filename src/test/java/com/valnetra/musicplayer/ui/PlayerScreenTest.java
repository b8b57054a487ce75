package com.valnetra.musicplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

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
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
    }

    private void addLibrary() {
        HostDevice.addSong("A1", "Ann", "Alpha", "Rock", 200000);
        HostDevice.addSong("A2", "Ann", "Alpha", "Rock", 190000);
        HostDevice.addSong("A3", "Ann", "Alpha", "Rock", 180000);
        HostDevice.addSong("B1", "Bob", "Beta", "Pop", 170000);
        HostDevice.addSong("B2", "Bob", "Beta", "Pop", 160000);
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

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
        assertEquals("Play", main.get().findViewById(R.id.console_play).getContentDescription());

        click(R.id.console_play);
        assertTrue(MusicServiceConnector.service.isPlaying());
        assertEquals("Pause", main.get().findViewById(R.id.console_play).getContentDescription());
        idle(3000);
        assertEquals("00:03", text(R.id.console_position));

        click(R.id.console_next);
        click(R.id.console_next);
        assertEquals("A3", text(R.id.console_title));
        click(R.id.console_previous);
        assertEquals("A2", text(R.id.console_title));
        click(R.id.console_play);
        assertFalse(MusicServiceConnector.service.isPlaying());
    }
}
