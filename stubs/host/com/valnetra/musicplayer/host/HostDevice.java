// Stand-in for the device around the app under Robolectric: it installs the media store stand-in, fills it
// with songs, tells Robolectric's media player how long each song lasts, grants permissions and, in place of
// the system, creates the app's bound service.
package com.valnetra.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class HostDevice {

    private static MediaStoreProvider mediaStore;

    /** Registers the media store stand-in for authority "media"; call before the app queries it. */
    public static MediaStoreProvider install() {
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return mediaStore;
    }

    /**
     * Adds one song to the media store and gives the media player its duration, for the content URI the
     * app plays it from. Returns the song id.
     */
    public static long addSong(String title, String artist, String album, String genre, long durationMs) {
        long id = mediaStore.addSong(title, artist, album, genre, durationMs);
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return id;
    }

    /**
     * Adds every song of a CSV whose first line names the columns title,artist,album,genre,duration_ms
     * (in any order). Fields hold no commas. Returns the number of songs added.
     */
    public static int loadCsv(Reader csv) throws IOException {
        BufferedReader reader = new BufferedReader(csv);
        String header = reader.readLine();
        if (header == null) {
            return 0;
        }
        java.util.List<String> columns = java.util.Arrays.asList(header.trim().split("\\s*,\\s*"));
        int count = 0;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split("\\s*,\\s*", -1);
            addSong(fields[columns.indexOf("title")].trim(), fields[columns.indexOf("artist")],
                    fields[columns.indexOf("album")], fields[columns.indexOf("genre")],
                    Long.parseLong(fields[columns.indexOf("duration_ms")].trim()));
            count++;
        }
        return count;
    }

    public static void grantStoragePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Does the system's part of binding: creates the service (onCreate) and hands its binder to every later
     * bindService call for it, as Android does when the app binds with BIND_AUTO_CREATE.
     */
    public static <T extends Service> T createService(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(intent));
        return service;
    }
}
