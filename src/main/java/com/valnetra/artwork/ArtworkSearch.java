package com.valnetra.artwork;

// SKELETON: to be written in full
public class ArtworkSearch implements ArtworkRequest {
    public void find(String album, String artist, ArtworkSearchCallback callback) {}
    public void cancel() {}
}
