/*
 * Saves the first loadable image from a list of addresses into a folder, on a worker thread.
 * execute tries each address in order through download and reports the first saved path to
 * onArtworkSaved; if every address fails, the last failure goes to onArtworkError. cancel shares
 * two volatile fields with the worker: the flag, which is checked before each try and before each
 * callback, and the open connection, which it disconnects so a blocked read fails at once.
 */
package com.valnetra.artwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the first of the given images that loads into a folder, on a thread of its own. The
 * file is named after its address, so the same image is saved to the same file; without overwrite
 * an image already saved is not fetched again.
 */
public class ArtworkDownloadTask implements ArtworkTask {

    private final File folder;
    private boolean overwrite = false;
    private volatile boolean cancelled = false;
    /**
     * Set only while download has a request open, so cancel can abort the worker's blocked read.
     */
    private volatile HttpURLConnection connection;

    public ArtworkDownloadTask(String folder) {
        this.folder = new File(folder);
    }

    @Override
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    @Override
    public void execute(final ArtworkCallback callback, List<String> urls) {
        final List<String> candidates = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reported only when the list is empty; each failed try replaces it with that
                // try's own exception.
                IOException error = new IOException("No artwork image could be loaded");
                for (String url : candidates) {
                    if (cancelled)
                        return;
                    try {
                        String path = download(url);
                        if (!cancelled)
                            callback.onArtworkSaved(path);
                        return;
                    } catch (IOException e) {
                        // try the next image
                        error = e;
                    }
                }
                if (!cancelled)
                    callback.onArtworkError(error);
            }
        }, "ArtworkDownload").start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Read once into a local, because the worker may set the field to null between the check
        // and the call.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private String download(String address) throws IOException {
        File target = new File(folder, fileName(address));
        // An existing file counts as saved without any request, unless overwrite is set.
        if (target.exists() && !overwrite)
            return target.getPath();

        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        connection = c;
        File part = null;
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(address + " answered " + c.getResponseCode());
            String type = c.getContentType();
            // A missing Content-Type is refused like any non-image type, so a 200 answer that is
            // not an image is never saved.
            if (type == null || !type.startsWith("image/"))
                throw new IOException(address + " is not an image: " + type);

            if (!folder.isDirectory() && !folder.mkdirs())
                throw new IOException("Cannot create " + folder);
            // Written aside first, so a broken or cancelled download leaves no half image.
            part = File.createTempFile("artwork", ".part", folder);
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Checked after the copy so a download that cancel interrupted is thrown away, and the
            // finally deletes its partial file.
            if (cancelled)
                throw new IOException("Cancelled");
            if (part.length() == 0)
                throw new IOException(address + " is empty");
            // The old file is removed first because renameTo may fail when the destination exists,
            // which is the case when overwrite is set.
            target.delete();
            if (!part.renameTo(target))
                throw new IOException("Cannot save " + target);
            // Cleared so the finally keeps the renamed file; every earlier exit leaves part set
            // and deletes it.
            part = null;
            return target.getPath();
        } finally {
            if (part != null)
                part.delete();
            c.disconnect();
            connection = null;
        }
    }

    /**
     * A name unique to the address, keeping the image's extension.
     */
    private static String fileName(String address) {
        String path = address;
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String extension = dot > 0 ? last.substring(dot) : "";
        return "artwork_" + Integer.toHexString(address.hashCode()) + extension;
    }
}
