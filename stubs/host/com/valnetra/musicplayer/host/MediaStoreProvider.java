// Stand-in for the device's media store (authority "media"): a ContentProvider on SQLite that answers the
// songs, albums, artists, genres and playlists URIs, with the columns, selections and writes that the app's
// MusicProvider, PlaylistManager and MediaStoreHelper use. The host (HostDevice) fills it with songs.
package com.valnetra.musicplayer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class MediaStoreProvider extends ContentProvider {

    private static final int SONGS = 1, SONG = 2, ALBUMS = 3, ARTISTS = 4, PLAYLISTS = 5, PLAYLIST = 6,
            PLAYLIST_MEMBERS = 7, GENRES = 8, GENRE_MEMBERS = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", SONGS);
        MATCHER.addURI("media", "external/audio/media/#", SONG);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE, artist_key TEXT)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist_id INTEGER, album_art TEXT,"
                    + " UNIQUE (album, artist_id))",
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " mime_type TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0, bookmark INTEGER)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, date_added INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                    + " play_order INTEGER)",
            // Songs with their artist and album names, as the media store's audio view has them
            "CREATE VIEW audio AS SELECT files.*, artists.artist AS artist, albums.album AS album FROM files"
                    + " LEFT JOIN artists ON files.artist_id = artists._id"
                    + " LEFT JOIN albums ON files.album_id = albums._id",
            // Albums, artists and genres are listed only while they hold songs
            "CREATE VIEW album_info AS SELECT albums._id AS _id, album, album_art, albums.artist_id AS artist_id,"
                    + " artist, (SELECT COUNT(*) FROM files WHERE files.album_id = albums._id) AS numsongs"
                    + " FROM albums LEFT JOIN artists ON albums.artist_id = artists._id WHERE numsongs > 0",
            "CREATE VIEW artist_info AS SELECT _id, artist, artist_key FROM artists"
                    + " WHERE EXISTS (SELECT 1 FROM files WHERE files.artist_id = artists._id)",
            "CREATE VIEW genre_info AS SELECT _id, name FROM genres"
                    + " WHERE EXISTS (SELECT 1 FROM genre_map WHERE genre_map.genre_id = genres._id)",
            "CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, playlist_id, audio_id, play_order,"
                    + " audio.* FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id",
            // A genre member's _id is the song's, as on the device
            "CREATE VIEW genre_members AS SELECT genre_id, genre_map.audio_id AS audio_id, audio.* FROM genre_map"
                    + " JOIN audio ON audio._id = genre_map.audio_id",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds one song file with its artist, album and genre (created when new) and returns its id.
     */
    public long addSong(String title, String artist, String album, String genre, long duration) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long artistId = rowId(db, "artists", "artist", artist);
        ContentValues song = new ContentValues();
        song.put("_data", "/sdcard/Music/" + title + ".mp3");
        song.put("_display_name", title + ".mp3");
        song.put("title", title);
        song.put("mime_type", "audio/mpeg");
        song.put("artist_id", artistId);
        song.put("album_id", albumId(db, album, artistId));
        song.put("duration", duration);
        long id = db.insert("files", null, song);
        if (!TextUtils.isEmpty(genre)) {
            ContentValues member = new ContentValues();
            member.put("genre_id", rowId(db, "genres", "name", genre));
            member.put("audio_id", id);
            db.insert("genre_map", null, member);
        }
        return id;
    }

    /** The id of the row whose column holds the name, inserted when there is none. */
    private static long rowId(SQLiteDatabase db, String table, String column, String name) {
        try (Cursor c = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{name},
                null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        if (table.equals("artists")) {
            values.put("artist_key", name.toLowerCase());
        }
        return db.insert(table, null, values);
    }

    private static long albumId(SQLiteDatabase db, String album, long artistId) {
        try (Cursor c = db.query("albums", new String[]{"_id"}, "album = ? AND artist_id = ?",
                new String[]{album, String.valueOf(artistId)}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("album", album);
        values.put("artist_id", artistId);
        return db.insert("albums", null, values);
    }

    /** Prepends "column = id" to a selection, the id taken from the URI path segment at index. */
    private static String where(String column, String selection) {
        return TextUtils.isEmpty(selection) ? column + " = ?" : column + " = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int segment, String[] selectionArgs) {
        String id = uri.getPathSegments().get(segment);
        if (selectionArgs == null) {
            return new String[]{id};
        }
        String[] all = new String[selectionArgs.length + 1];
        all[0] = id;
        System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case SONGS:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case SONG:
                return db.query("audio", projection, where("_id", selection), args(uri, 3, selectionArgs),
                        null, null, sortOrder);
            case ALBUMS:
                return db.query("album_info", projection, selection, selectionArgs, null, null, sortOrder);
            case ARTISTS:
                return db.query("artist_info", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLIST:
                return db.query("playlists", projection, where("_id", selection), args(uri, 3, selectionArgs),
                        null, null, sortOrder);
            case PLAYLIST_MEMBERS:
                return db.query("playlist_members", projection, where("playlist_id", selection),
                        args(uri, 3, selectionArgs), null, null, sortOrder);
            case GENRES:
                return db.query("genre_info", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRE_MEMBERS:
                return db.query("genre_members", projection, where("genre_id", selection),
                        args(uri, 3, selectionArgs), null, null, sortOrder);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                ContentValues playlist = new ContentValues(values);
                playlist.put("date_added", System.currentTimeMillis() / 1000);
                return ContentUris.withAppendedId(uri, db.insert("playlists", null, playlist));
            case PLAYLIST_MEMBERS:
                ContentValues member = new ContentValues(values);
                member.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, db.insert("playlist_map", null, member));
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
    }

    /**
     * Songs take new titles, albums and artists (an album or artist name joins or creates that row);
     * playlists take new names.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case SONGS:
                int count = 0;
                try (Cursor songs = db.query("audio", new String[]{"_id", "artist_id", "album"}, selection,
                        selectionArgs, null, null, null)) {
                    while (songs.moveToNext()) {
                        ContentValues row = new ContentValues();
                        long artistId = songs.getLong(1);
                        if (values.containsKey("title")) {
                            row.put("title", values.getAsString("title"));
                        }
                        if (values.containsKey("artist")) {
                            artistId = rowId(db, "artists", "artist", values.getAsString("artist"));
                            row.put("artist_id", artistId);
                        }
                        if (values.containsKey("album") || values.containsKey("artist")) {
                            String album = values.containsKey("album") ? values.getAsString("album")
                                    : songs.getString(2);
                            row.put("album_id", albumId(db, album, artistId));
                        }
                        count += db.update("files", row, "_id = ?", new String[]{songs.getString(0)});
                    }
                }
                return count;
            case PLAYLISTS:
                return db.update("playlists", values, selection, selectionArgs);
            default:
                throw new UnsupportedOperationException("Cannot update " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case SONG:
                db.delete("genre_map", "audio_id = ?", args(uri, 3, null));
                db.delete("playlist_map", "audio_id = ?", args(uri, 3, null));
                return db.delete("files", where("_id", selection), args(uri, 3, selectionArgs));
            case PLAYLISTS:
                int count = 0;
                try (Cursor playlists = db.query("playlists", new String[]{"_id"}, selection, selectionArgs,
                        null, null, null)) {
                    while (playlists.moveToNext()) {
                        String[] id = {playlists.getString(0)};
                        db.delete("playlist_map", "playlist_id = ?", id);
                        count += db.delete("playlists", "_id = ?", id);
                    }
                }
                return count;
            case PLAYLIST_MEMBERS:
                return db.delete("playlist_map", where("playlist_id", selection), args(uri, 3, selectionArgs));
            default:
                throw new UnsupportedOperationException("Cannot delete from " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == SONG ? "audio/mpeg" : null;
    }
}
