package com.valnetra.artwork;

import java.io.IOException;

/**
 * Receives the outcome of an ArtworkTask, on the task's thread.
 */
public interface ArtworkCallback {
    void onArtworkSaved(String path);
    void onArtworkError(IOException e);
}
