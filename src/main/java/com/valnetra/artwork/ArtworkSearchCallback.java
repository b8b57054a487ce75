package com.valnetra.artwork;

import java.io.IOException;
import java.util.List;

/**
 * Receives the outcome of an ArtworkRequest on the main thread.
 */
public interface ArtworkSearchCallback {
    /**
     * @param urls the image addresses found, best first; empty when nothing matched.
     */
    void onSearchResults(List<String> urls);
    void onSearchFailed(IOException exception);
}
