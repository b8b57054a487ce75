package com.valnetra.musicplayer.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valnetra.musicplayer.R;

/**
 * The empty view of a list: the emptyroot layout with its text, shown when a library list or a
 * search has nothing to show.
 */
public class EmptyState {

    private Activity activity;
    private View root;
    private TextView text;

    public EmptyState(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
        text = (TextView) root.findViewById(R.id.emptytext);
    }

    /**
     * Shows the empty text of a media type: 230 songs, 229 albums, 228 artists, 227 playlists,
     * 226 genres.
     */
    public void showEmpty(int mediaType) {
        switch (mediaType) {
            case 230:
                text.setText(R.string.empty_songs);
                break;
            case 229:
                text.setText(R.string.empty_albums);
                break;
            case 228:
                text.setText(R.string.empty_artists);
                break;
            case 227:
                text.setText(R.string.empty_playlists);
                break;
            case 226:
                text.setText(R.string.empty_genres);
                break;
        }
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Says that nothing matched the search text.
     */
    public void showEmpty(String search) {
        text.setText(String.format(activity.getString(R.string.empty_search), search));
        root.setVisibility(View.VISIBLE);
    }

    public void hideEmpty() {
        root.setVisibility(View.GONE);
    }
}
