package com.valnetra.artwork;

import java.util.List;

/**
 * Fetches artwork from a list of image addresses. The callback is called on the task's own
 * thread, once, unless the task is cancelled first.
 */
public interface ArtworkTask {
    /**
     * @param overwrite true to download again over an image already saved from the same address.
     */
    void setOverwrite(boolean overwrite);
    void execute(ArtworkCallback callback, List<String> urls);

    /**
     * Stops the download; no callback follows.
     */
    void cancel();
}
