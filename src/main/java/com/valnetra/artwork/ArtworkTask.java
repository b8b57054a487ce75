package com.valnetra.artwork;

import java.util.List;

// SKELETON: to be written in full
public interface ArtworkTask {
    void setOverwrite(boolean overwrite);
    void execute(ArtworkCallback callback, List<String> urls);
    void cancel();
}
