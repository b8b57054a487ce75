package com.valnetra.artwork;

import java.util.List;

// SKELETON: to be written in full
public class ArtworkDownloadTask implements ArtworkTask {
    public ArtworkDownloadTask(String folder) {}
    public void setOverwrite(boolean overwrite) {}
    public void execute(ArtworkCallback callback, List<String> urls) {}
    public void cancel() {}
}
