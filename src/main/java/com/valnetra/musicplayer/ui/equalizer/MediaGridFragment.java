/*
 * Shows one kind of media group in a grid and keeps the shown cursor in step with the data.
 * onCreate reads a tag from the fragment arguments, and onCreateView uses it to choose the media
 * type code that is passed to MusicProvider.queryGroups, to CursorGroupAdapter and to EmptyState;
 * for the playlist tag it also shows the add button. The cursor field holds the cursor last handed
 * to the adapter. A reload after an activity result or a new playlist, and each search text
 * change, swap in a fresh cursor and close the previous one, so onDestroy only has to close the
 * latest.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.adapters.CursorGroupAdapter;
import com.valnetra.musicplayer.core.PlaylistManager;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.ui.EmptyState;
import com.valnetra.musicplayer.ui.dialogs.CreatePlaylistDialog;

/**
 * This fragment holds Artist, Album, Genre and Playlist
 * Item lists and it enables the user to perform these transactions:
 * <p/>
 * <li> Search
 * <li> Playlist create
 */
public class MediaGridFragment
        extends Fragment
        implements View.OnClickListener {
    private RecyclerView recyclerView;
    private CursorGroupAdapter adapter;
    private EmptyState emptyState;
    private String fragmentTag;
    /**
     * Owned by this fragment: each replacement closes the one before it, and onDestroy closes the
     * last.
     */
    private Cursor cursor = null;

    /**
     * Bitmask that indicates which medium this request will use for media types.
     * This is used in creating the cursor and controlling the displayed text of empty view.
     */
    private int mediaType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes never resize the RecyclerView itself, so it can
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);

        final FloatingActionButton fab = (FloatingActionButton) rootView
                .findViewById(R.id.fab_plus);
        // The column count comes from a resource flag: 4 columns where R.bool.isTablet is true, 2
        // otherwise.
        if (getResources().getBoolean(R.bool.isTablet))
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Set up empty view
        emptyState = new EmptyState(getActivity(),
                rootView.findViewById(R.id.emptyroot));

        // Check the fragment tag to pick the media type used for the query and the empty text
        switch (fragmentTag) {
            case "TAG_ARTIST_GRID_FRAGMENT":
                mediaType = 228;
                break;
            case "TAG_ALBUM_GRID_FRAGMENT":
                mediaType = 229;
                break;
            case "TAG_GANRE_GRID_FRAGMENT":
                mediaType = 226;
                break;
            case "TAG_PLAYLIST_GRID_FRAGMENT":
                mediaType = 227;
                // Only the playlist grid shows the add button, and this fragment handles its
                // clicks in onClick.
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(this);
                break;
        }

        // A tag that matches no case leaves mediaType at -1, so no query runs, no adapter is made
        // and no empty view is shown.
        if (mediaType != -1) {
            cursor = MusicProvider.queryGroups(getActivity().getApplicationContext(), mediaType);
            adapter = new CursorGroupAdapter(this, mediaType, cursor);
        }

        // The adapter is attached only when the query returned a cursor; a cursor with no rows is
        // still attached, and the empty view shows the text chosen by mediaType.
        if (cursor != null) {
            recyclerView.setAdapter(adapter);
            if (cursor.getCount() == 0) {
                emptyState.showEmpty(mediaType);
            }
        }
        return rootView;
    }

    /**
     * Re-runs the group query for the current mediaType and swaps the result in. It expects
     * onCreateView to have created the adapter. A null result keeps the old cursor and leaves the
     * empty view as it is. Unlike onCreateView, it also hides the empty view when rows exist, for
     * example after the first playlist is created in an empty grid.
     */
    private void reloadCursor() {
        Cursor old = cursor;
        cursor = MusicProvider.queryGroups(getActivity().getApplicationContext(), mediaType);
        if (cursor != null) {
            // The swap comes before the close so that the adapter never holds a cursor that is
            // already closed.
            adapter.swapCursor(cursor);
            if (old != null) {
                old.close();
            }
            if (cursor.getCount() == 0) {
                emptyState.showEmpty(mediaType);
            } else {
                emptyState.hideEmpty();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2211 with RESULT_OK triggers a reload; any other result leaves the
        // grid unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2211) {
            reloadCursor();
        }
    }

    /**
     * Only the add button calls this, and only the playlist grid wires up that button. A
     * createPlaylist return above -1 is taken as success and reloads the grid, while -1 or lower
     * leaves the grid as it is.
     */
    @Override
    public void onClick(View v) {
        // Add a playlist, QUERY again and reload
        CreatePlaylistDialog d =
                CreatePlaylistDialog.newInstance(new CreatePlaylistDialog.CreatePlaylistListener() {
                    @Override
                    public void onPlaylistCreated(String playlistName) {
                        if (PlaylistManager.createPlaylist(getActivity(), playlistName) > -1L) {
                            reloadCursor();
                        }
                    }
                });
        // The dialog is shown through the activity's platform fragment manager, not through the
        // support manager that holds this fragment.
        d.show(getActivity().getFragmentManager(), "CreatePlaylistDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the search item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The tag must arrive as an argument before onCreateView, which picks the media type
            // from it.
            fragmentTag = getArguments().getString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor that was last swapped in, whether it came from the first query, a
        // reload or a search.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SearchView searchView;
        if (item.getItemId() == R.id.action_search) {
            // The listener is attached each time the search item is selected, and it replaces any
            // earlier listener on the same SearchView.
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            // A one-element array lets the anonymous listener store the result, because locals
            // captured by an inner class must be effectively final.
            final Cursor[] result = new Cursor[1];

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String text) {
                    // Ignores typing before the view exists, and also when no adapter was created
                    // because the tag matched no case.
                    if (adapter == null || recyclerView == null) {
                        return false;
                    }

                    // Each tag maps to the same code that onCreateView uses for the full group
                    // query.
                    switch (fragmentTag) {
                        case "TAG_ALBUM_GRID_FRAGMENT":
                            result[0] = MusicProvider.searchGroups(
                                    getActivity().getApplicationContext(),
                                    229,
                                    text
                            );
                            break;
                        case "TAG_ARTIST_GRID_FRAGMENT":
                            result[0] = MusicProvider.searchGroups(
                                    getActivity().getApplicationContext(),
                                    228,
                                    text
                            );
                            break;
                        case "TAG_GANRE_GRID_FRAGMENT":
                            result[0] = MusicProvider.searchGroups(
                                    getActivity().getApplicationContext(),
                                    226,
                                    text
                            );
                            break;
                        case "TAG_PLAYLIST_GRID_FRAGMENT":
                            result[0] = MusicProvider.searchGroups(
                                    getActivity().getApplicationContext(),
                                    227,
                                    text
                            );
                            break;
                    }

                    // A null search result leaves the current list and empty view as they are.
                    // The result takes the place of the shown cursor, which is closed, so the
                    // latest one is closed at destroy.
                    if (result[0] != null) {
                        adapter.swapCursor(result[0]);
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = result[0];
                        if (result[0].getCount() == 0) {
                            // Show search not found text and empty state
                            emptyState.showEmpty(text);
                        } else {
                            emptyState.hideEmpty();
                        }
                    }
                    // Returning true tells the SearchView that this listener handled the change.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default action, because
                    // results already update on each text change.
                    return false;
                }
            });
        }
        // Passing the item to super keeps the default handling for all other menu items.
        return super.onOptionsItemSelected(item);
    }
}
