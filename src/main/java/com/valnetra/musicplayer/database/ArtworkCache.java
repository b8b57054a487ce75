/*
 * Static helpers over the MusicDatabaseHelper singleton for artwork paths and play counts. The
 * path getters return a stored path only while the file still exists on disk, and null otherwise,
 * so callers can fall back to default art.
 */
package com.valnetra.musicplayer.database;

import android.content.Context;

import java.io.File;

public class ArtworkCache {

    public static String getArtworkPath(Context context, long albumId) {
        String path = MusicDatabaseHelper.getInstance(context).queryPathById(albumId);
        if (path != null) {
            File artworkFile = new File(path);
            if (!artworkFile.exists()) {
                path = null;
            }
        }
        return path;
    }

    /**
     * A null path is ignored and nothing is stored.
     */
    public static void setArtworkPath(Context context, long albumId, long artistId, String path) {
        if (path != null) {
            // get db instance and add a new metadata
            MusicDatabaseHelper.getInstance(context).insertMetadata(albumId, artistId, path);
        }
    }

    public static String getThumbnailPath(Context context, long artistId) {
        String path = MusicDatabaseHelper.getInstance(context).queryPathByAuthor(artistId);
        if (path != null) {
            File artworkFile = new File(path);
            if (!artworkFile.exists()) {
                path = null;
            }
        }
        return path;
    }

    public static void incrementPlayCount(Context context, long songId) {
        MusicDatabaseHelper.getInstance(context).incrementSongCount(songId);
    }

    /**
     * Any stored count of zero or below is reported as 0, so -1 becomes 0.
     */
    public static int getCount(Context context, long songId) {
        int count =  MusicDatabaseHelper.getInstance(context).querySongCount(songId);
        return count <= 0? 0 : count;
    }
}
