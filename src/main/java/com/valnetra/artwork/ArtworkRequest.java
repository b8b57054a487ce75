package com.valnetra.artwork;

/**
 * A search for the artwork of an album. The callback is called on the main thread, once, unless
 * the search is cancelled first.
 */
public interface ArtworkRequest {
    void find(String album, String artist, ArtworkSearchCallback callback);

    /**
     * Stops the search; no callback follows.
     */
    void cancel();
}
