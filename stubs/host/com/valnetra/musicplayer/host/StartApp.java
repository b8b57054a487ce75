// The start: launches the app under Robolectric as a phone would and prints the player screen. It fills the
// media store stand-in from a CSV (system property "songs", default stubs/songs.csv), grants the storage
// permissions when the splash screen asks for them, creates the playback service when the app binds it,
// starts the launcher activity named in the manifest and, once the player screen is up, prints its text.
// Run: mvn -q test -Dtest=StartApp [-Dsongs=path/to/songs.csv]
package com.valnetra.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetra.musicplayer.services.PlayMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Keeps the leak reports of unclosed cursors out of what is printed
        dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
        HostDevice.install();
        // Artwork searches go to the album-art stand-in on this machine, never to the public service
        ArtworkServer.install(new java.io.File("stubs/artwork"));
        String songs = System.getProperty("songs", "stubs/songs.csv");
        try (FileReader csv = new FileReader(songs)) {
            System.out.println("Media store: " + HostDevice.loadCsv(csv) + " songs from " + songs);
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(app, launcher.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch)
                .setup().get();

        // The system's permission dialog: granted as soon as the app asks
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Granting " + String.join(", ", request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            HostDevice.createService(PlayMusicService.class);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        } else {
            HostDevice.createService(PlayMusicService.class);
        }

        // Follow the activities the app starts until the player screen is up
        for (int step = 0; step < 50 && !screen.getClass().getSimpleName().equals("MainActivity"); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The permission dialog is the system's, not an activity of the app
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView());
    }

    /** Prints each shown text, and the description of each shown control that has no text. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
