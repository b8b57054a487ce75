/*
 * Stores song metadata and per-song play counts in a local SQLite database, version 2, whose
 * tables and queries come from MusicDatabaseSchema. getInstance hands out one shared helper per
 * process, and the package-private methods open the database themselves on each call.
 * incrementSongCount builds on querySongCount: it reads the current count and then writes the next
 * value back. The query methods return null or -1 when no row matches or when an SQLException is
 * caught and logged.
 */
package com.valnetra.musicplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.valnetra.musicplayer.core.Logger;

public class MusicDatabaseHelper extends SQLiteOpenHelper implements MusicDatabaseSchema {

    /**
     * Created lazily by getInstance; because that method is synchronized, two threads cannot both
     * see null and build two helpers.
     */
    private static MusicDatabaseHelper instance = null;

    //single shared instance bound to the application context

    public static synchronized MusicDatabaseHelper getInstance(Context context) {

        if (instance == null) {
            // The application context lives as long as the process, so the singleton does not keep
            // an Activity alive.
            instance = new MusicDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public MusicDatabaseHelper(Context context) {
        // Passing version 2 means an existing database created with a lower version is routed to
        // onUpgrade the next time it is opened.
        super(context, "com.valnetra.musicplayer.database", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_METADATA_TABLE);
        db.execSQL(CREATE_STATISTICS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the statistics table is created here; "if not exists" makes this a no-op when the
        // table is already there, so existing rows survive and metadata is left as it was.
        db.execSQL(CREATE_STATISTICS_TABLE);
    }

    /**
     * Removes every row but keeps both tables and their schema.
     */
    public void clearAllTables(){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("delete from metadata");
            db.execSQL("delete from statistics");
        } catch (SQLException e){
            e.getStackTrace();
        }
    }

    void incrementSongCount(long id){

        try {
            int last = querySongCount(id);
            // -1 means no row for this song, so the first play stores 1; a stored count of 4
            // becomes 5.
            int songCount = (last == -1)? 1 : last+1;

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // song_id is unique in the statistics table, so the replace below deletes the song's
            // old row and inserts a new one, which keeps exactly one row per song.
            values.put(StatisticsColumns.SONG_ID, id);
            values.put(StatisticsColumns.SONG_COUNT, songCount);
            // On a conflict with an existing row, replace the old row with the new row.
            db.insertWithOnConflict("statistics", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (SQLException e){
            Logger.debug("MusicDatabase", e.getMessage());
        }

    }

    /**
     * insert returns -1 instead of throwing when SQLite rejects the row, for example for an _id
     * that already exists, so such rejections do not reach this catch.
     */
    void insertMetadata(long id, long author, String path){

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, id);
            values.put(MetadataColumns.PATH, path);
            values.put(MetadataColumns.AUTHOR, author);
            db.insert("metadata", null, values);

        } catch (SQLException e){
            Logger.debug("MusicDatabase", e.getMessage());
        }

    }

    /**
     * Binds the id as a string argument; returns the path of the first matching row, or null if
     * none matches or the query fails.
     */
    String queryPathById(long id){
        SQLiteDatabase db = null;
        Cursor c = null;
        String path = null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            c = db.rawQuery(QUERY_PATH_BY_ID, new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst())
                path = c.getString(0);
        } catch (SQLException e) {
            Logger.debug("MusicDatabase", e.getMessage());
        } finally {
            if (c != null)
                c.close();
            // Ended here, so a failed query leaves no transaction open.
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return path;
    }

    /**
     * Several metadata rows can share an author, but only the path of the first row the cursor
     * returns is given back.
     */
    String queryPathByAuthor(long id){
        SQLiteDatabase db = null;
        Cursor c = null;
        String path = null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            c = db.rawQuery(QUERY_PATH_BY_AUTHOR, new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst())
                path = c.getString(0);
        } catch (SQLException e) {
            Logger.debug("MusicDatabase", e.getMessage());
        } finally {
            if (c != null)
                c.close();
            // Ended here, so a failed query leaves no transaction open.
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return path;
    }

    /**
     * -1 stands for both "no statistics row" and "query failed"; incrementSongCount treats either
     * case as a first play.
     */
    int querySongCount(long id) {
        SQLiteDatabase db = null;
        Cursor c = null;
        int count = -1;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            c = db.rawQuery(QUERY_SONG_COUNT, new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst())
                count = (c.getInt(0));
        } catch (SQLException e) {
            Logger.debug("MusicDatabase", e.getMessage());
        } finally {
            if (c != null)
                c.close();
            // Ended here, so a failed query leaves no transaction open.
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return count;
    }

}
