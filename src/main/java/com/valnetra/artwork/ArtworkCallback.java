package com.valnetra.artwork;

import java.io.IOException;

// SKELETON: to be written in full
public interface ArtworkCallback {
    void onArtworkSaved(String path);
    void onArtworkError(IOException e);
}
