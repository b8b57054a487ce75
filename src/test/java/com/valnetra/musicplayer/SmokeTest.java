package com.valnetra.musicplayer;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valnetra.musicplayer.core.PlaylistManager;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.host.HostDevice;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mediaStore() {
        HostDevice.install();
        long a = HostDevice.addSong("One", "Ann", "First", "Rock", 1000);
        long b = HostDevice.addSong("Two", "Bob", "Second", "Jazz", 3000);
        android.content.Context c = RuntimeEnvironment.getApplication();
        Song s = MusicProvider.getSong(c, a);
        assertEquals("Ann", s.artist);
        assertEquals("First", s.album);
        Cursor albums = MusicProvider.queryGroups(c, 229);
        assertEquals(2, albums.getCount());
        assertEquals(2, MusicProvider.queryGroups(c, 226).getCount());
        long p = PlaylistManager.createPlaylist(c, "Road");
        PlaylistManager.addToPlaylist(c, p, b);
        PlaylistManager.addToPlaylist(c, p, a);
        Cursor m = MusicProvider.querySongsForGroup(c, 227, p);
        assertEquals(2, m.getCount());
        assertEquals(1, MusicProvider.querySongsForGroup(c, 228, s.artistId).getCount());
        assertEquals("Two.mp3".length() > 0, MusicProvider.getSongByDisplayName(c, "Two.mp3") != null);
    }
}
