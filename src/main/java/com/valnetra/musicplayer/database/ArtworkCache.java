package com.valnetra.musicplayer.database;

import android.content.Context;

import java.io.File;

public class ArtworkCache {

    /**
     * A recorded path whose file no longer exists is reported as null. The stale row is left in
     * the database.
     */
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

    public static void setArtworkPath(Context context, long folderId, long albumId, String path) {
        // A null path is ignored, so no row is written for it.
        if (path != null) {
            // get db instance and add a new metadata
            MusicDatabaseHelper dbHelper = MusicDatabaseHelper.getInstance(context);
            dbHelper.insertMetadata(folderId, albumId, path);
        }
    }

    public static String getThumbnailPath(Context context, long albumId) {
        String path = MusicDatabaseHelper.getInstance(context).queryPathByAuthor(albumId);
        // Same existence check as getArtworkPath: a missing file gives null.
        if (path != null) {
            File artworkFile = new File(path);
            if (!artworkFile.exists()) {
                path = null;
            }
        }
        return path;
    }

    public static void removeArtwork(Context context, long folderId) {
        MusicDatabaseHelper dbHelper = MusicDatabaseHelper.getInstance(context);
        dbHelper.incrementSongCount(folderId);
    }

    public static int getCount(Context context, long folderId) {
        int count =  MusicDatabaseHelper.getInstance(context).querySongCount(folderId);
        // Negative results, such as -1, are reported as 0.
        return count <= 0? 0 : count;
    }
}
