/*
 * Playlist operations on the MediaStore through the content resolver, plus helpers that map
 * playlist keys to artwork and titles. The write methods are static synchronized, so they lock on
 * the class and never interleave with each other. SQLException and StaleDataException are logged
 * through Logger and reported as -1 or false; removeFromPlaylist catches only SQLException.
 */
package com.valnetra.musicplayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.StaleDataException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.database.MusicProvider;

public class PlaylistManager {

    /**
     * Only "Rock" has its own artwork. A null key or any other key gets the default.
     */
    public static int getPlaylistArtwork(String playlistKey) {
        int result = R.drawable.ic_artwork;
        if (playlistKey != null) {
            switch (playlistKey) {
                case "Rock":
                    result = R.drawable.ic_artwork_rock;
                    break;
            }
        }

        return result;
    }

    /**
     * The key must not be null, because a switch on a null String throws NullPointerException. The
     * two built-in keys map to localized strings, and any other key is returned unchanged as the
     * title.
     */
    public static String getPlaylistTitle(Context context, String playlistKey) {
        String result = playlistKey;
        switch (playlistKey) {
            case "Music_most_played_tracks":
                result = context.getString(R.string.music_most_played);
                break;
            case "Music_recently_played_tracks":
                result = context.getString(R.string.music_recently_played);
                break;
        }

        return result;
    }


    /**
     * Inserts a row holding the name in PLAYLIST_PROJECTION[1], then queries the returned uri to
     * read the new row's id from PLAYLIST_PROJECTION[0]. Returns -1 for a null name, a failed
     * insert, an empty query result or a caught exception.
     */
    public synchronized static long createPlaylist(Context context, String playlistName) {
        long playlistId = -1;
        try {
            if (playlistName != null) {
                ContentValues values = new ContentValues();
                values.put(MusicProvider.PLAYLIST_PROJECTION[1], playlistName);

                Uri uri = context.getContentResolver().insert(MusicProvider.PLAYLIST_URI, values);
                if (uri != null) {
                    Cursor cursor = context.getContentResolver().query(uri, MusicProvider.PLAYLIST_PROJECTION,
                            null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        //return the playlist's row id after inserting
                        playlistId = cursor.getInt(cursor.getColumnIndex(MusicProvider.PLAYLIST_PROJECTION[0]));
                        cursor.close();
                    }
                }
            }
        } catch (SQLException | StaleDataException e) {
            Logger.debug("PlaylistUtils", e.getMessage());
        }

        return playlistId;
    }

    /**
     * Add a new song to the end of a playlist.
     * @param context the context of the caller.
     * @param playlistId the playlist _id to add the track to.
     * @param songId the track _id to be appended.
     */
    public synchronized static void addToPlaylist(Context context, long playlistId, long songId) {
        try {
            // The new member's play order equals the current number of songs in the group. With 3
            // members the new song gets order 3, and a null cursor counts as empty, giving order
            // 0.
            Cursor groupCursor = MusicProvider.querySongsForGroup(context, 227, playlistId);
            int playOrder = groupCursor != null? groupCursor.getCount() : 0;
            if (groupCursor != null) groupCursor.close();

            // An unknown songId yields no song, so nothing is inserted and no error is reported.
            Song song = MusicProvider.getSong(context, songId);
            if (song != null) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId);
                cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.id);
                cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);

                // The members table of this playlist on the "external" volume, where the row
                // linking playlist, audio id and order is inserted.
                Uri audioUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                context.getContentResolver().insert(audioUri, cv);
            }
        } catch (SQLException | StaleDataException e) {
            Logger.debug("PlaylistUtils", e.getMessage());
        }
    }

    /**
     * Deletes the rows whose id column equals playlistId. Returns false when no row matched or an
     * exception was caught.
     */
    public synchronized static boolean deletePlaylist(Context context, long playlistId) {
        boolean result = true;
        try {
            String selection = MusicProvider.PLAYLIST_PROJECTION[0] + "=?";

            int count = context.getContentResolver().delete(MusicProvider.PLAYLIST_URI,
                    selection, new String[]{String.valueOf(playlistId)});
            if (count <= 0) {
                result = false;
            }
        } catch (SQLException | StaleDataException e) {
            Logger.debug("PlaylistUtils", e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Same selection as deletePlaylist, but writes newName into the name column. Returns false
     * when no row was updated or an exception was caught.
     */
    public synchronized static boolean renamePlaylist(Context context, long playlistId, String newName) {
        boolean result = true;

        try {
            String selection = MusicProvider.PLAYLIST_PROJECTION[0] + "=?";

            ContentValues values = new ContentValues(1);
            values.put(MusicProvider.PLAYLIST_PROJECTION[1], newName);

            int count = context.getContentResolver().update(MusicProvider.PLAYLIST_URI,
                    values, selection, new String[]{String.valueOf(playlistId)});
            if (count <= 0) {
                result = false;
            }

        } catch (SQLException | StaleDataException e) {
            Logger.debug("PlaylistUtils", e.getMessage());
            result = false;
        }

        return result;
    }

    public synchronized static boolean removeFromPlaylist(Context context, long playlistId, long trackId) {
        boolean result = true;
        try {
            // The selection matches Members._ID, the member row's own id in this table. A row is
            // removed only when trackId equals that row id.
            Uri musicUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

            //remove the row complementary of playlistId and trackId.
            int rows = context.getContentResolver().delete(musicUri
                    , MediaStore.Audio.Playlists.Members._ID + "=?", new String[]{String.valueOf(trackId)});

            if (rows <= 0) {
                result = false;
            }

        } catch (SQLException e) {
            // The message is logged twice, once through android.util.Log and once through Logger.
            Log.e("PlaylistUtils", e.getMessage());
            Logger.debug("PlaylistUtils", e.getMessage());
            result = false;
        }

        return result;
    }

}
