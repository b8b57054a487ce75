/*
 * SQL text and column names for the local metadata and statistics tables, shared as constants by
 * MusicDatabaseHelper. The create statements use "if not exists", so running them again against an
 * existing database is harmless. Each query string takes exactly one ? argument, which the helper
 * binds as the string form of a long id.
 */
package com.valnetra.musicplayer.database;

import android.provider.BaseColumns;

/*
 * Tables and SQL statements of the song metadata and statistics database.
 */
public interface MusicDatabaseSchema {

    /**
     * song_id is unique so that a replace on conflict keeps one counter row per song; song_count
     * has no declared type, so SQLite stores whatever value is bound to it.
     */
    String CREATE_STATISTICS_TABLE =
            "create table if not exists statistics"
            + "("
            + BaseColumns._ID + " integer primary key, "
            + StatisticsColumns.SONG_ID + " integer unique, "
            + StatisticsColumns.SONG_COUNT
            + ");";

    /**
     * path is not null, so a metadata insert without a path is rejected.
     */
    String CREATE_METADATA_TABLE =
            "create table if not exists metadata"
            + "("
                + BaseColumns._ID + " integer primary key, "
                + MetadataColumns.AUTHOR + " integer, "
                + MetadataColumns.DESCRIPTION + " text, "
                + MetadataColumns.PATH + " text not null"
            + ");";

    //INSERT
    String INSERT_METADATA =
            "insert or replace into metadata ( "
            + BaseColumns._ID + ", "
            + MetadataColumns.PATH + ", "
            + MetadataColumns.AUTHOR
            + ") values (?, ?, ?);";

    String QUERY_PATH_BY_ID =
            "SELECT " + MetadataColumns.PATH
            + " FROM metadata"
            + " WHERE " + BaseColumns._ID +"=?";

    String QUERY_PATH_BY_AUTHOR =
            "SELECT " + MetadataColumns.PATH
            + " FROM metadata"
            + " WHERE " + MetadataColumns.AUTHOR +"=?";

    /**
     * Leaves _id out, so a replaced row receives a newly assigned _id.
     */
    String INSERT_STATISTICS =
            "insert or replace into statistics ( "
            + StatisticsColumns.SONG_ID + ", "
            + StatisticsColumns.SONG_COUNT
            + ") values (?, ?);";

    String QUERY_SONG_COUNT =
            "SELECT " + StatisticsColumns.SONG_COUNT
            + " FROM statistics"
            + " WHERE " + StatisticsColumns.SONG_ID +"=?";

    class StatisticsColumns implements BaseColumns {
        /**
         * These names are used both in the create statements and in the ContentValues keys, so a
         * rename here has to keep them matching.
         */
        static String SONG_ID = "song_id";
        static String SONG_COUNT = "song_count";
    }

    class MetadataColumns implements BaseColumns {
        static String PATH = "path";
        static String DESCRIPTION = "description";
        static String AUTHOR = "author";
    }
}
