package com.valnetra.musicplayer.core;

/**
 * One song of the media store as MusicProvider reads it.
 */
public class Song {

    public long id;
    public String title;
    public String artist;
    public long artistId;
    public String album;
    public long albumId;
    public String artworkPath;
    public long duration;
    /**
     * True for a file opened from outside the library, which is not saved as the last session.
     */
    public boolean isLocal;
}
