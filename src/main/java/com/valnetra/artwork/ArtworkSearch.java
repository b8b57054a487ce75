/*
 * Looks up album artwork addresses on a worker thread and reports them on the main thread. find
 * starts the thread, search builds the query and reads the answer, parseResults pulls out the
 * image addresses, and deliver posts either the list or the failure through a main-looper Handler.
 * cancel sets a volatile flag that the posted runnable checks, and disconnects the open request so
 * a blocked read fails; that failure is then dropped like any other outcome.
 */
package com.valnetra.artwork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks an album-art search service over HTTP for the album of an artist. The service answers as
 * the iTunes Search API does: {"resultCount": n, "results": [{"artistName": .., "collectionName":
 * .., "artworkUrl100": ..}, ..]}. Its address is the system property SEARCH_URL_PROPERTY, the
 * public service when the property is not set.
 */
public class ArtworkSearch implements ArtworkRequest {

    public static final String SEARCH_URL_PROPERTY = "com.valnetra.artwork.search_url";
    public static final String DEFAULT_SEARCH_URL = "https://itunes.apple.com/search";

    /**
     * Bound to the main looper at construction, so callbacks reach the main thread whichever
     * thread calls find.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;

    @Override
    public void find(final String album, final String artist, final ArtworkSearchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of urls and error ends up set, and deliver picks the callback by
                // which one it is.
                List<String> urls = null;
                IOException error = null;
                try {
                    urls = search(album, artist);
                } catch (IOException e) {
                    error = e;
                }
                deliver(callback, urls, error);
            }
        }, "ArtworkSearch").start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * Posts the outcome to the main thread; it is dropped there if the search was cancelled.
     */
    private void deliver(final ArtworkSearchCallback callback, final List<String> urls,
                         final IOException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the runnable runs, so a cancel made there at any
                // point before that still stops the callback.
                if (cancelled)
                    return;
                if (error != null)
                    callback.onSearchFailed(error);
                else
                    callback.onSearchResults(urls);
            }
        });
    }

    private List<String> search(String album, String artist) throws IOException {
        // For album Blue and artist Joni the term is Joni Blue, encoded as Joni+Blue; an empty or
        // null album searches by the artist alone.
        String term = TextUtils.isEmpty(album) ? artist : artist + " " + album;
        // The property is read on every search, so changing it affects only later calls.
        String address = System.getProperty(SEARCH_URL_PROPERTY, DEFAULT_SEARCH_URL)
                + "?media=music&entity=album&term=" + URLEncoder.encode(term, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Artwork search answered " + c.getResponseCode());
            return parseResults(readAll(c.getInputStream()));
        } finally {
            c.disconnect();
            // Cleared so a later cancel does not reach a finished request.
            connection = null;
        }
    }

    /**
     * The image addresses of the results, in the service's order; results without one are
     * skipped.
     */
    private static List<String> parseResults(String body) throws IOException {
        List<String> urls = new ArrayList<>();
        try {
            // An answer without a results array throws JSONException and so fails like unreadable
            // JSON.
            JSONArray results = new JSONObject(body).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                // optString yields an empty string for a missing key, which the check below skips.
                String url = results.getJSONObject(i).optString("artworkUrl100");
                if (!TextUtils.isEmpty(url))
                    urls.add(url);
            }
        } catch (JSONException e) {
            throw new IOException("Unreadable artwork search answer", e);
        }
        return urls;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
