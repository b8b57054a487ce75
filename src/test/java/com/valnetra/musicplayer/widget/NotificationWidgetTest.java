/*
 * Robolectric tests check the playback notification and the home-screen widget against a
 * PlayMusicService built through HostDevice. The helpers play the system's part: they take each
 * started-service intent off the application shadow and pass it to onStartCommand. The tests then
 * read notification 1001, or the view the widget manager shadow renders. Each test begins with no
 * screen bound, and bindPlayer connects one and clears the start list so only later starts are
 * seen.
 */
package com.valnetra.musicplayer.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.host.HostDevice;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlayMusicService;
import com.valnetra.musicplayer.ui.widget.MusicWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayMusicService service;

    @Before
    public void setUp() {
        HostDevice.install();
        HostDevice.grantStoragePermissions();
        HostDevice.addSong("One", "Ann", "First", "Rock", 180000);
        HostDevice.addSong("Two", "Ann", "First", "Rock", 200000);
        HostDevice.addSong("Three", "Ann", "First", "Rock", 220000);
        service = HostDevice.createService(PlayMusicService.class);
        MusicServiceConnector.service = null; // no screen is bound yet
    }

    private void bindPlayer() {
        MusicServiceConnector.bind(app, null);
        idle();
        shadowOf(app).clearStartedServices(); // Robolectric lists the binding too
    }

    private void idle() {
        // Runs only the work that is due now, without moving the clock, unlike the time-stepping
        // idle of the player tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: sends the pending intent and hands the started intent to the service. */
    private void deliverStartedService() {
        // Takes one intent per call and fails if the action started none; the service gets start
        // id 1 each time.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private void press(PendingIntent action) throws Exception {
        // Sending a pending intent that targets the service records a started-service intent on
        // the application shadow, which the next step delivers.
        action.send();
        deliverStartedService();
    }

    private Notification shown() {
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // 1001 is the id the service posts its playback notification under.
        Notification n = nm.getNotification(1001);
        assertNotNull(n);
        return n;
    }

    private void assertNotification(String title, int playPauseIcon) {
        Notification n = shown();
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        // The actions are previous, play/pause and next in that order. The middle icon shows pause
        // while playing and play while paused.
        assertEquals(playPauseIcon, n.actions[1].icon);
    }

    @Test
    public void notificationShowsTheSongAndItsActionsReachTheService() throws Exception {
        bindPlayer();
        MusicServiceConnector.service.startPlayback();
        idle();
        // The posted notification is the same one the service put in the foreground.
        assertSame(shown(), shadowOf(service).getLastForegroundNotification());
        assertNotification("One", R.drawable.ic_pause_black);

        press(shown().actions[1].actionIntent); // pause
        assertFalse(service.isPlaying());
        // Pausing leaves the foreground while the notification stays posted with a play icon.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotification("One", R.drawable.ic_play_arrow_black);

        // Next from a paused song moves to "Two" and starts it.
        press(shown().actions[2].actionIntent); // next
        assertTrue(service.isPlaying());
        assertNotification("Two", R.drawable.ic_pause_black);

        press(shown().actions[0].actionIntent); // previous
        assertNotification("One", R.drawable.ic_pause_black);
    }

    /**
     * Read again after every step, so each check sees the view the manager shadow renders at that
     * moment.
     */
    private View widget;

    private void assertWidget(String title, int playPauseIcon) {
        assertEquals(title, ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("Ann", ((TextView) widget.findViewById(R.id.widget_artist)).getText().toString());
        // getCreatedFromResId compares the drawable resource the play button was set from.
        assertEquals(playPauseIcon, shadowOf(((ImageView) widget.findViewById(R.id.widget_play)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void placedWidgetShowsLastSessionAndFollowsPlayback() throws Exception {
        // Last session: "Two", paused, saved as the player screen does when it stops; the widget is
        // placed while no screen is bound.
        service.playAt(1);
        idle();
        service.pausePlayback();
        service.saveState();
        // The service then moves on to "Three" without saving. The widget below shows "Two", which
        // tells the saved session apart from the service's current song.
        service.playAt(2);
        idle();
        service.pausePlayback();

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(MusicWidget.class, R.layout.widget_music);
        // Placing the widget starts the service with an update intent, which is delivered here.
        deliverStartedService(); // updatewidget
        widget = shadowOf(manager).getViewFor(id);
        assertWidget("Two", R.drawable.ic_play_arrow_black);

        widget.findViewById(R.id.widget_play).performClick();
        deliverStartedService();
        assertTrue(service.isPlaying());
        widget = shadowOf(manager).getViewFor(id);
        assertWidget("Two", R.drawable.ic_pause_black);

        widget.findViewById(R.id.widget_previous).performClick();
        deliverStartedService();
        widget = shadowOf(manager).getViewFor(id);
        assertWidget("One", R.drawable.ic_pause_black);

        widget.findViewById(R.id.widget_next).performClick();
        deliverStartedService();
        widget = shadowOf(manager).getViewFor(id);
        assertWidget("Two", R.drawable.ic_pause_black);

        bindPlayer();
        // The widget follows a pause made through the bound player, with no started intent
        // delivered.
        MusicServiceConnector.service.pausePlayback(); // the player's pause
        widget = shadowOf(manager).getViewFor(id);
        assertWidget("Two", R.drawable.ic_play_arrow_black);

        // A second widget placed while the song plays only draws it: the song plays on from where it was
        MusicServiceConnector.service.startPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int at = service.getMediaPlayer().getCurrentPosition();
        // This placement starts no service, and playback keeps its position, which is at least
        // 2000 ms after the 2 s idle.
        int second = shadowOf(manager).createWidget(MusicWidget.class, R.layout.widget_music);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(service.isPlaying());
        assertTrue(at >= 2000 && service.getMediaPlayer().getCurrentPosition() >= at);
        widget = shadowOf(manager).getViewFor(second);
        assertWidget("Two", R.drawable.ic_pause_black);
    }
}
