package com.valnetra.musicplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.provider.MediaStore;

import com.valnetra.musicplayer.core.Logger;

/**
 * Helper methods for updating songs on the Media Storage.
 */
public class MediaStoreHelper {

    /**
     * Updates a song on the Media Storage.
     * @param context the context of the caller.
     * @param key the MediaStore._ID of the song.
     * @param cv the contents, or column values to update to the table's entries.
     * @return the actual number of entries updated, or -1 on failure.
     */
    public synchronized static int updateSong(Context context, long key, ContentValues cv) {
        // The lock is the class itself, so updates made through this helper run one at a time
        // within the process.
        int updated;
        try {
            // The id is bound as a selection argument rather than spliced into the SQL.
            updated = context.getContentResolver().update(MusicProvider.SONG_URI, cv,
                    MediaStore.Audio.Media._ID +" =?", new String[]{String.valueOf(key)});
        } catch (SQLException e) {
            // Logger discards its messages, so a failure shows up only as the -1 return value.
            Logger.error("StorageHelper", e.getMessage());
            updated = -1;
        }
        return updated;
    }
}
