/*
 * Runs MediaStore audio queries for songs, albums, artists, playlists and genres, returning raw
 * cursors that the caller must close; the methods that turn a single row into a Song or a path
 * close their cursor themselves. Group methods switch on an int group type, which the case labels
 * mark as 229 albums, 228 artists, 227 playlists and 226 genres, to choose the content URI and
 * projection. MusicCursors reads columns by name, taking the names from the projection arrays, so
 * a getter works on any cursor whose projection contains that name. Every static method of
 * MusicProvider except getSongByDisplayName is synchronized on the class, so those calls run one
 * at a time across threads.
 */
package com.valnetra.musicplayer.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.valnetra.musicplayer.core.Logger;
import com.valnetra.musicplayer.core.Song;

import java.util.HashMap;

public class MusicProvider {

    public static final Uri SONG_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri ALBUM_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    private static final Uri ARTIST_URI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    public static final Uri PLAYLIST_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    private static final Uri GENRE_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

    /**
     * Holds just the song id and album_id, which is all getSongAlbumArt needs to look up the
     * album's art.
     */
    private static final String[] ID_ALBUM_PROJECTION =
            new String[]{"audio._id AS _id", "album_id"};

    /**
     * Code elsewhere picks entries by index: [1] artist, [3] title, [6] album_id, [7] duration and
     * [8] artist_id. Reordering this array changes which column the selections and getters use.
     * The alias keeps the id column named _id, which getId and getSongIds look up.
     */
    public static final String[] SONG_PROJECTION =
            new String[]{"audio._id AS _id",
                    "artist",
                    "album",
                    "title",
                    "_data",
                    "mime_type",
                    "album_id",
                    "duration",
                    "artist_id",
                    "is_podcast",
                    "bookmark"};

    /**
     * [0] _id is the album id, [1] album is the column searchGroups matches with LIKE, and [2]
     * album_art is read by getAlbumArt.
     */
    private static final String[] ALBUM_PROJECTION =
            new String[] {BaseColumns._ID,
                    "album",
                    "album_art",
                    "artist",
                    "numsongs"};

    private static final String[] ARTIST_PROJECTION =
            new String[] {BaseColumns._ID,
                    "artist",
                    "artist_key"};

    /**
     * [1] name is the LIKE target in searchGroups and the key in getPlaylistIds; [0] _id is the
     * playlist id those keys map to.
     */
    public static final String[] PLAYLIST_PROJECTION =
            new String[]{BaseColumns._ID, "name", "date_added"};

    private static final String[] GENRE_PROJECTION =
            new String[]{ BaseColumns._ID, "name" };

    /**
     * _id identifies the member row, while audio_id is the song's id, which getSongIds prefers.
     * [6] play_order is the sort column for playlist members.
     */
    public static final String[] PLAYLIST_MEMBER_PROJECTION =
            new String[] {BaseColumns._ID,
                    "audio_id",
                    "album_id",
                    "title",
                    "artist",
                    "duration",
                    "play_order"};

    /**
     * Has no play_order, so genre members come back in the provider's default order.
     */
    private static final String[] GENRE_MEMBER_PROJECTION =
            new String[] {BaseColumns._ID,
                    "audio_id",
                    "album_id",
                    "title",
                    "artist",
                    "duration"};

    /**
     * Returns only rows with is_music = 1, with no sort order given.
     */
    public synchronized static Cursor querySongs(Context context){
        return querySongsByUri(context, SONG_URI);
    }

    /**
     * Returns null when the resolver throws UnsupportedOperationException.
     */
    public synchronized static Cursor queryGroups(Context context, int groupType){

        Cursor cursor = null;

        try {
            switch (groupType){
                case 229: // albums
                    cursor = context.getContentResolver()
                            .query(
                                    ALBUM_URI,
                                    ALBUM_PROJECTION,
                                    null,
                                    null,
                                    null);
                    break;
                case 228: // artists
                    cursor = context.getContentResolver()
                            .query(
                                    ARTIST_URI,
                                    ARTIST_PROJECTION,
                                    null,
                                    null,
                                    null);
                    break;
                case 227: // playlists
                    cursor = context.getContentResolver()
                            .query(
                                    PLAYLIST_URI,
                                    PLAYLIST_PROJECTION,
                                    null,
                                    null,
                                    null);
                    break;
                case 226: // genres
                    cursor = context.getContentResolver()
                            .query(
                                    GENRE_URI,
                                    GENRE_PROJECTION,
                                    null,
                                    null,
                                    null);
                    break;
                default:
                    // Only UnsupportedOperationException is caught below, so an unknown group type
                    // reaches the caller as this exception.
                    throw new Resources.NotFoundException("Cannot find provided group id.");
            }
        } catch (UnsupportedOperationException e) {
            Logger.error("MusicProvider", e.getMessage());
        }
        return cursor;
    }

    /**
     * The meaning of id depends on groupType: an album id, artist id, playlist id or genre id.
     */
    public synchronized static Cursor querySongsForGroup(Context context, int groupType, long id) {
        Logger.info("Songs for Group", String.valueOf(id));
        Cursor cursor = null;
        try {
            String selection = null;
            switch (groupType) {
                case 229: // albums
                    // SONG_PROJECTION[6] is album_id; the two arguments bind as the album id and
                    // "1", which keeps music rows only.
                    selection = SONG_PROJECTION[6] + "=? AND is_music =? ";
                    cursor = context.getContentResolver()
                            .query(
                                    SONG_URI,
                                    SONG_PROJECTION,
                                    selection,
                                    new String[]{String.valueOf(id), String.valueOf(1)},
                                    null);
                    break;
                case 228: // artists
                    // SONG_PROJECTION[8] is artist_id, so this returns every music track by that
                    // artist across all of its albums.
                    selection = SONG_PROJECTION[8] + "=? AND is_music =? ";
                    cursor = context.getContentResolver()
                            .query(
                                    SONG_URI,
                                    SONG_PROJECTION,
                                    selection,
                                    new String[]{String.valueOf(id), String.valueOf(1)},
                                    null);
                    break;
                case 227: // playlists
                    // The members table of one playlist on the external volume; the rows are
                    // sorted by PLAYLIST_MEMBER_PROJECTION[6], play_order.
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
                    selection = "is_music =? ";
                    cursor = context.getContentResolver()
                                    .query(
                                            uri,
                                            PLAYLIST_MEMBER_PROJECTION,
                                            selection,
                                            new String[]{String.valueOf(1)},
                                            PLAYLIST_MEMBER_PROJECTION[6]);
                    break;
                case 226: // genres
                    // No is_music filter is applied here, so genre members that are not flagged as
                    // music are returned too.
                    uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                    cursor = context.getContentResolver()
                            .query(
                                    uri,
                                    GENRE_MEMBER_PROJECTION,
                                    null,
                                    null,
                                    null);
                    break;
                default:
                    cursor = context.getContentResolver()
                            .query(
                                    SONG_URI,
                                    SONG_PROJECTION,
                                    selection,
                                    new String[]{String.valueOf(id), String.valueOf(1)},
                                    null);
                    break;
            }
        } catch (UnsupportedOperationException e) {
            Logger.debug("MusicProvider", e.getMessage());
        }
        return cursor;
    }

    /**
     * An empty or null search string returns the whole table for that group type; otherwise the
     * name column must contain the text, so "ab" becomes the pattern "%ab%" and matches "Abbey
     * Road".
     */
    public synchronized static Cursor searchGroups(Context context, int groupType, String like){
        switch (groupType){
            case 229: // albums
                try {
                    String selection = ALBUM_PROJECTION[1] + " LIKE ?";
                    return (TextUtils.isEmpty(like))?context.getContentResolver().query(
                            ALBUM_URI,
                            ALBUM_PROJECTION,
                            null,
                            null,
                            null):
                            context.getContentResolver().query(
                                    ALBUM_URI,
                                    ALBUM_PROJECTION,
                                    selection,
                                    new String[]{"%"+like+"%"},
                                    null);
                } catch (SQLException e){
                    Logger.error("MusicProvider", e.getMessage());
                    // Leaves the switch, so a failed search falls through to the final return
                    // null.
                    break;
                }

            case 228: // artists
                try {
                    String selection = ARTIST_PROJECTION[1] + " LIKE ?";
                    return (TextUtils.isEmpty(like))?context.getContentResolver().query(
                            ARTIST_URI,
                            ARTIST_PROJECTION,
                            null,
                            null,
                            null):
                            context.getContentResolver().query(
                                    ARTIST_URI,
                                    ARTIST_PROJECTION,
                                    selection,
                                    new String[]{"%"+like+"%"},
                                    null);
                } catch (SQLException e){
                    Logger.error("MusicProvider", e.getMessage());
                    break;
                }

            case 227: // playlists
                try {
                    String selection = PLAYLIST_PROJECTION[1] + " LIKE ?";
                    return (TextUtils.isEmpty(like))?context.getContentResolver().query(
                            PLAYLIST_URI,
                            PLAYLIST_PROJECTION,
                            null,
                            null,
                            null):
                            context.getContentResolver().query(
                                    PLAYLIST_URI,
                                    PLAYLIST_PROJECTION,
                                    selection,
                                    new String[]{"%"+like+"%"},
                                    null);
                } catch (SQLException e){
                    Logger.error("MusicProvider", e.getMessage());
                    break;
                }

            case 226: // genres
                try {
                    String selection = GENRE_PROJECTION[1] + " LIKE ?";
                    return (TextUtils.isEmpty(like))?context.getContentResolver().query(
                            GENRE_URI,
                            GENRE_PROJECTION,
                            null,
                            null,
                            null):
                            context.getContentResolver().query(
                                    GENRE_URI,
                                    GENRE_PROJECTION,
                                    selection,
                                    new String[]{"%"+like+"%"},
                                    null);
                } catch (SQLException e){
                    Logger.error("MusicProvider", e.getMessage());
                    break;
                }
        }
        // Reached for a group type outside the four cases, or after one of the searches has caught
        // an SQLException.
        return null;
    }

    /**
     * Both querySongs and searchSongs restrict results to is_music = 1; this helper applies that
     * filter for any given URI.
     */
    private synchronized static Cursor querySongsByUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(
                            uri,
                            SONG_PROJECTION,
                            "is_music =? ",
                            new String[]{String.valueOf(1)},
                            null);
        } catch (UnsupportedOperationException e) {
            Logger.error("MusicProvider", e.getMessage());
        }
        return cursor;
    }

    public synchronized static Cursor searchSongs(Context context, String like) {
        Cursor c = null;
        try {
            if (TextUtils.isEmpty(like)) {
                //only rows where is_music is true
                String selection = "is_music =? ";
                c = context.getContentResolver()
                        .query(
                                SONG_URI,
                                SONG_PROJECTION,
                                selection,
                                new String[]{String.valueOf(1)},
                                null);
            } else {
                // SONG_PROJECTION[1] is the artist column, so the search matches artist names and
                // not titles.
                String selection = SONG_PROJECTION[1] + " LIKE ? AND is_music =? ";
                c = context.getContentResolver()
                        .query(
                                SONG_URI,
                                SONG_PROJECTION,
                                selection,
                                new String[]{"%" + like + "%", String.valueOf(1)},
                                null);
            }
        } catch (SQLException e) {
            Logger.error("MusicProvider", e.getMessage());
        }
        return c;
    }

    /**
     * readSong closes the cursor. For an id with no row, readSong's column read throws an
     * unchecked exception that the catch here handles, so the method returns null.
     */
    public synchronized static Song getSong(Context context, long id) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    SONG_URI,
                    SONG_PROJECTION,
                    "_id =?",
                    new String[]{String.valueOf(id)},
                    null);
            if (cursor != null) {
                return MusicCursors.readSong(cursor, context);
            }
        } catch (Exception e){
            Logger.error("MusicProvider", e.getMessage());
        }
        return null;
    }

    /**
     * Looks up album_art in the albums table. An empty result falls back to ArtworkCache, which
     * gives a thumbnail path for artists and an artwork path for anything else.
     */
    public synchronized static String resolveArtPath(Context context, long id, int groupType) {
        String artPath = null;
        try {
            String selection = (groupType == 228) ?
                    SONG_PROJECTION[8] + "=?" : ALBUM_PROJECTION[0] + "=?";
            Cursor art = context.getContentResolver().query(
                    ALBUM_URI,
                    new String[]{"album_art"},
                    selection,
                    new String[]{String.valueOf(id)},
                    null);

            if (art != null && art.moveToFirst()) {
                artPath = art.getString(art.getColumnIndex("album_art"));
            }
            if (art != null) art.close();
            // Both a missing row and a null or empty album_art value trigger the fallback.
            if (TextUtils.isEmpty(artPath)) {
                if (groupType == 228){
                    artPath = ArtworkCache.getThumbnailPath(context, id);
                } else {
                    artPath = ArtworkCache.getArtworkPath(context, id);
                }
            }
        } catch (SQLException e){
            Logger.debug("MusicProvider", e.getMessage());
            // On an SQLException the result is null, even if a path was found before the failure.
            artPath = null;
        }
        return artPath;
    }

    /**
     * Returns song ids in cursor order: an empty array for a null cursor, an empty cursor or any
     * exception. The cursor is not closed here, so the caller still owns it, and it is left
     * positioned past its last row.
     */
    public synchronized static long[] getSongIds(Cursor c) {
        long[] songList;
        int count;
        try {
            if (c == null){
                Logger.debug("MusicProvider", "cursor cannot be null!");
                return new long[0];
            }

            count = c.getCount();
            songList = new long[count];
            c.moveToFirst();

            int column;
            try {
                // Member cursors carry both _id (member row) and audio_id (song); the song id is
                // needed, so audio_id is tried first and _id is used only when that column does
                // not exist.
                column = c.getColumnIndexOrThrow("audio_id"); // playlist or genre member cursor
            } catch (IllegalArgumentException ex) { // plain song cursor
                column = c.getColumnIndexOrThrow(BaseColumns._ID);
            }
            for (int i = 0; i < count; i++) {
                songList[i] = c.getLong(column);
                c.moveToNext();
            }
        } catch (Exception e){
            Logger.debug("MusicProvider", e.getMessage());
            return new long[0];
        }
        return songList;
    }

    /**
     * Matches the display name exactly. When a row is found, readSong closes the cursor; otherwise
     * the method closes it itself.
     */
    public static Song getSongByDisplayName(Context context, String displayName){
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    MusicProvider.SONG_URI,
                    MusicProvider.SONG_PROJECTION, //projection
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", //selection
                    new String[]{displayName},
                    null); //sort ordering
            if (c != null && c.getCount()>0){
                return MusicCursors.readSong(c, context);
            }
            if (c != null) c.close();
        } catch (SQLException e){
            Logger.debug("MusicProvider", e.getMessage());
        }

        return null;
    }

    //retrieve path to the album art for this song
    public synchronized static String getSongAlbumArt(Context context, long songId) {
        // Two queries are made: this one finds the song's album_id, and readSongAlbumArt then
        // resolves that album's art through getAlbumArtPath. A missing song makes the read throw,
        // which the catch handles, so null is returned.
        try {
            Cursor cursor = context.getContentResolver().query(
                    SONG_URI,
                    ID_ALBUM_PROJECTION,
                    "_id =?",
                    new String[] { String.valueOf(songId)},
                    null);
            if (cursor != null) {
                return MusicCursors.readSongAlbumArt(cursor, context);
            }
        } catch (Exception e){
            Logger.error("MusicProvider", e.getMessage());
        }
        return null;
    }

    /**
     * Maps playlist name to playlist id. Returns null, not an empty map, when the query fails or
     * there are no playlists.
     */
    public synchronized static HashMap<String, Long> getPlaylistIds(Context context) {
        HashMap<String, Long> playlist = null;
        Cursor c = queryGroups(context, 227);
        if (c != null && c.moveToFirst()){
            playlist = new HashMap<>();
            do {
                String name = c.getString(c.getColumnIndex(PLAYLIST_PROJECTION[1]));
                long id = c.getLong(c.getColumnIndex(PLAYLIST_PROJECTION[0]));
                // If two playlists share a name, put keeps the id of the later row.
                playlist.put(name, id);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return playlist;
    }

    /**
     * Group type 228 makes resolveArtPath filter albums by artist and use the thumbnail fallback.
     */
    public synchronized static String getArtistArtPath(Context context, long id){
        return resolveArtPath(context, id, 228);
    }

    public synchronized static String getAlbumArtPath(Context context, long id){
        return resolveArtPath(context, id, 229);
    }

    /*
     * Helper class for reading information from audio cursors
     */
    public static class MusicCursors {

        /**
         * Reads _id, which on a song cursor is the song id, on an album cursor the album id and on
         * a member cursor the member row.
         */
        public static long getId(Cursor c){
            return c.getLong(c.getColumnIndex(BaseColumns._ID));
        }

        public static String getTitle(Cursor c){
            return c.getString(c.getColumnIndex(SONG_PROJECTION[3]));
        }

        public static long getDuration(Cursor c){
            return c.getLong(c.getColumnIndex(SONG_PROJECTION[7]));
        }

        /**
         * Reads the column named "album", which SONG_PROJECTION and ALBUM_PROJECTION both contain,
         * so this works on song and album cursors alike.
         */
        public static String getAlbum(Cursor c){
            return c.getString(c.getColumnIndex(ALBUM_PROJECTION[1]));
        }

        public static String getAlbumArt(Cursor c){
            return c.getString(c.getColumnIndex(ALBUM_PROJECTION[2]));
        }

        /**
         * ALBUM_PROJECTION[0] is plain _id, so this gives the album id only on an album cursor; on
         * a song cursor it returns the song id, and getSongAlbumId is the one to use there.
         */
        public static long getAlbumId(Cursor c){
            return c.getLong(c.getColumnIndex(ALBUM_PROJECTION[0]));
        }

        /**
         * Reads "artist", which every song, album, artist and member projection includes; readSong
         * relies on this for song cursors.
         */
        public static String getArtistName(Cursor c){
            return c.getString(c.getColumnIndex(ARTIST_PROJECTION[1]));
        }

        public static long getArtistRowId(Cursor c){
            return c.getLong(c.getColumnIndex(ARTIST_PROJECTION[0]));
        }

        /**
         * Only cursors built with SONG_PROJECTION carry artist_id.
         */
        public static long getArtistId(Cursor c){
            return c.getLong(c.getColumnIndex(SONG_PROJECTION[8]));
        }

        public static long getSongAlbumId(Cursor c){
            return c.getLong(c.getColumnIndex(SONG_PROJECTION[6]));
        }

        public static String getGenreName(Cursor c){
            return c.getString(c.getColumnIndex(GENRE_PROJECTION[1]));
        }

        public static String getPlaylistName(Cursor c){
            return c.getString(c.getColumnIndex(PLAYLIST_PROJECTION[1]));
        }

        /**
         * Closes the cursor in every case; an empty cursor makes getSongAlbumId throw an unchecked
         * exception that is not caught here and reaches getSongAlbumArt.
         */
        private static String readSongAlbumArt(Cursor cursor, Context context) {
            String albumArt = null;
            try {
                cursor.moveToFirst();
                albumArt = getAlbumArtPath(context, getSongAlbumId(cursor));
            } catch (SQLException e){
                Log.e("MusicUtils", e.getMessage());
                Logger.error("MusicProvider", e.getMessage());
                albumArt = null;
            } finally {
                cursor.close();
            }
            return albumArt;
        }

        /**
         * Reads the first row and closes the cursor, so callers must not use it afterwards. The
         * album art needs a second query through getAlbumArtPath. An empty cursor throws an
         * unchecked exception, which this SQLException catch does not handle; the cursor is closed
         * either way.
         */
        private static Song readSong(Cursor c, Context context) {
            Song song = null;
            try {
                song = new Song();
                c.moveToFirst();
                song.id = MusicCursors.getId(c);
                song.duration = MusicCursors.getDuration(c);
                song.artist = MusicCursors.getArtistName(c);
                song.artistId = MusicCursors.getArtistId(c);
                song.title = MusicCursors.getTitle(c);
                song.album = MusicCursors.getAlbum(c);
                song.albumId = MusicCursors.getSongAlbumId(c);
                // getAlbumArtPath is synchronized on MusicProvider.class just like getSong, which
                // already holds that lock; Java monitors are reentrant, so this nested call does
                // not block.
                song.artworkPath = getAlbumArtPath(context, song.albumId);
            } catch (SQLException e){
                Log.e("MusicUtils", e.getMessage());
                Logger.error("MusicProvider", e.getMessage());
                song = null;
            } finally {
                c.close();
            }

            return song;
        }
    }

}
