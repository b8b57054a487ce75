package com.valnetra.musicplayer.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.host.DeviceEqualizer;
import com.valnetra.musicplayer.host.HostDevice;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlayMusicService;
import com.valnetra.musicplayer.ui.activities.EqualizerActivity;
import com.valnetra.musicplayer.ui.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    private PlayMusicService service;
    private ActivityController<MainActivity> player;
    private Activity screen;
    private ActivityController<EqualizerActivity> controller;

    @Before
    public void setUp() {
        // A spinner tells its listener of a new selection only, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        HostDevice.install();
        HostDevice.addSong("One", "Ann", "First", "Pop", 180000);
        HostDevice.addSong("Two", "Ann", "First", "Pop", 200000);
        HostDevice.grantStoragePermissions();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Starts the app as far as the player and opens its "equalizer" menu. */
    private void openEqualizer() {
        service = HostDevice.createService(PlayMusicService.class);
        MusicServiceConnector.bind(RuntimeEnvironment.getApplication(), null);
        idle();
        player = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(player.get()).clickMenuItem(R.id.equalizer);
        controller = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(player.get()).getNextStartedActivity()).setup();
        screen = controller.get();
        idle();
    }

    private void restart() {
        screen.finish();
        player.pause().stop().destroy();
        service.onDestroy();
        openEqualizer();
    }

    private void idle() {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View find(int id) {
        return screen.findViewById(id);
    }

    private View band(int i) {
        return ((ViewGroup) find(R.id.bandhost)).getChildAt(i);
    }

    private String label(int i) {
        return ((TextView) band(i).findViewById(R.id.bandstate)).getText().toString();
    }

    /** A finger put down and lifted on the bar where its progress is the given value. */
    private void tap(View v, int id, int progress) {
        SeekBar bar = (SeekBar) v.findViewById(id);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    private String preset() {
        return ((TextView) ((Spinner) find(R.id.predefinedspinner)).getSelectedView()).getText().toString();
    }

    /** The heights of the preview's points, as drawn. */
    private float[] curve() {
        View preview = find(R.id.equalizer_preview);
        Canvas canvas = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
        preview.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        float[] y = new float[5];
        for (int i = 0; i < 5; i++) y[i] = drawn.getDrawnCircle(i).centerY;
        return y;
    }

    @Test
    public void equalizerBassAndBalanceAreAppliedAndComeBackAfterRestart() {
        openEqualizer();
        Switch onOff = (Switch) find(R.id.equalizer_switch);
        assertFalse(onOff.isChecked());
        assertEquals(View.VISIBLE, find(R.id.equalizer_overlay).getVisibility());

        onOff.performClick();
        idle();
        assertEquals(View.GONE, find(R.id.equalizer_overlay).getVisibility());
        assertTrue(DeviceEqualizer.last.getEnabled());

        ((Spinner) find(R.id.predefinedspinner)).setSelection(3);
        idle();
        assertEquals("Rock", preset());
        assertEquals("5dB 3dB -1dB 3dB 5dB", label(0) + " " + label(1) + " " + label(2) + " " + label(3) + " " + label(4));

        tap(band(0), R.id.band, 25);
        tap(band(1), R.id.band, 10);
        assertEquals("Custom", preset());
        assertEquals("10dB -5dB -1dB", label(0) + " " + label(1) + " " + label(2));
        assertEquals(1000, DeviceEqualizer.last.getBandLevel((short) 0));
        assertEquals(-500, DeviceEqualizer.last.getBandLevel((short) 1));
        float[] y = curve();
        assertTrue(y[0] < y[2] && y[2] < y[1]);

        tap(band(0), R.id.band, 30);
        tap(band(1), R.id.band, 0);
        tap(band(2), R.id.band, 30);
        assertEquals(null, ShadowDialog.getLatestDialog());
        tap(band(3), R.id.band, 0);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0dB 0dB 0dB 0dB", label(0) + " " + label(1) + " " + label(2) + " " + label(3));
        assertEquals(0, DeviceEqualizer.last.getBandLevel((short) 0));
        y = curve();
        assertTrue(y[0] == y[1] && y[1] == y[2]);
        tap(band(2), R.id.band, 21);

        ((TabLayout) find(R.id.equalizer_tabs)).getTabAt(1).select();
        idle();
        assertFalse(((Toolbar) find(R.id.toolbar)).getMenu().findItem(R.id.equalizer_switch).isVisible());
        tap(screen.getWindow().getDecorView(), R.id.bass_seekbar, 5);
        assertEquals("50%", ((TextView) find(R.id.text_bass_percent)).getText().toString());
        tap(screen.getWindow().getDecorView(), R.id.balance_seekbar, 2);
        assertEquals(0.4f, shadowOf(service.getMediaPlayer()).getLeftVolume(), 0);
        assertEquals(1f, shadowOf(service.getMediaPlayer()).getRightVolume(), 0);
        ((TabLayout) find(R.id.equalizer_tabs)).getTabAt(0).select();
        idle();
        assertTrue(find(R.id.equalizer_switch).isShown());

        restart();
        onOff = (Switch) find(R.id.equalizer_switch);
        assertTrue(onOff.isChecked());
        assertEquals(View.GONE, find(R.id.equalizer_overlay).getVisibility());
        assertEquals("Custom", preset());
        assertEquals("0db 0db 6dB", label(0) + " " + label(1) + " " + label(2));
        y = curve();
        assertTrue(y[2] < y[1]);
        assertTrue(DeviceEqualizer.last.getEnabled());
        assertEquals(600, DeviceEqualizer.last.getBandLevel((short) 2));
        assertEquals(5, ((SeekBar) find(R.id.bass_seekbar)).getProgress());
        assertEquals("50%", ((TextView) find(R.id.text_bass_percent)).getText().toString());
        assertEquals(2, ((SeekBar) find(R.id.balance_seekbar)).getProgress());
        assertEquals(0.4f, shadowOf(service.getMediaPlayer()).getLeftVolume(), 0);
        service.playNext();
        assertEquals("Two", service.getCurrentSong().title);
        assertEquals(0.4f, shadowOf(service.getMediaPlayer()).getLeftVolume(), 0);

        onOff.performClick();
        idle();
        assertEquals(View.VISIBLE, find(R.id.equalizer_overlay).getVisibility());
        assertEquals("0dB", label(2));
        assertFalse(DeviceEqualizer.last.getEnabled());
        assertEquals(0, DeviceEqualizer.last.getBandLevel((short) 2));
    }

    @Test
    public void choosingAPresetWhileOffSwitchesTheEqualizerOn() {
        openEqualizer();
        ((Spinner) find(R.id.predefinedspinner)).setSelection(2);
        idle();
        assertTrue(((Switch) find(R.id.equalizer_switch)).isChecked());
        assertEquals(View.GONE, find(R.id.equalizer_overlay).getVisibility());
        assertEquals("Flat", preset());
        assertTrue(DeviceEqualizer.last.getEnabled());
    }

    @Test
    public void aRotationClosesTheBandWarning() {
        openEqualizer();
        find(R.id.equalizer_switch).performClick();
        idle();
        for (int i = 0; i < 4; i++) tap(band(i), R.id.band, i % 2 * 30);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.recreate();
        idle();
        assertEquals(null, controller.get().getFragmentManager().findFragmentByTag("MusicPlayerDialog"));
        assertTrue(((Switch) controller.get().findViewById(R.id.equalizer_switch)).isChecked());
    }
}
