package com.valnetra.musicplayer.core;

/**
 * Title and song count shown in the header row of a group's song list.
 */
public class ListHeader {

    private String title;
    private int songCount;

    public ListHeader(String title, int songCount) {
        this.title = title;
        this.songCount = songCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSongCount() {
        return songCount;
    }
}
