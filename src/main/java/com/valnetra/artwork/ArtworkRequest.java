package com.valnetra.artwork;

// SKELETON: to be written in full
public interface ArtworkRequest {
    void find(String album, String artist, ArtworkSearchCallback callback);
    void cancel();
}
