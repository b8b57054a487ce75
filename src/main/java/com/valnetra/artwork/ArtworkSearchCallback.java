package com.valnetra.artwork;

import java.io.IOException;
import java.util.List;

// SKELETON: to be written in full
public interface ArtworkSearchCallback {
    void onSearchResults(List<String> urls);
    void onSearchFailed(IOException exception);
}
