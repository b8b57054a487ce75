/*
 * Lists every song in a single column and filters the list as the user types in the search view.
 * onCreateView loads all songs through MusicProvider.querySongs into a SongListAdapter. A
 * RESULT_OK activity result for request code 10002 re-runs that query, and each search text change
 * swaps in the cursor from searchSongs. The cursor field holds the cursor last handed to the
 * adapter, and each replacement closes the previous one, so onDestroy only closes the latest.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.adapters.SongListAdapter;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.ui.EmptyState;

/**
 * This Fragment lists the entire song library and allows for a quick search.
 */
public class MediaListFragment extends Fragment {

    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private Cursor cursor;
    private EmptyState emptyState;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager lays the songs out in one vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set up empty view
        emptyState = new EmptyState(getActivity(), rootView.findViewById(R.id.emptyroot));
        cursor = MusicProvider.querySongs(getActivity().getApplicationContext());
        if (cursor != null) {
            // The same code, 230, is handed both to the adapter and to showEmpty below.
            adapter = new SongListAdapter(cursor, getActivity(), 230, -1L);
            recyclerView.setAdapter(adapter);
            if (cursor.getCount() == 0) {
                // A query that returns no rows still attaches the adapter but shows the empty view
                // for code 230.
                emptyState.showEmpty(230);
            }
        }
        return rootView;
    }

    /**
     * Swaps in a fresh full-library query and closes the old cursor only after the adapter has let
     * go of it. A null result keeps the old cursor. It expects an adapter, which exists only if
     * the first query in onCreateView returned a cursor. The empty view is not changed here.
     */
    private void reloadCursor() {
        Cursor old = cursor;
        cursor = MusicProvider.querySongs(getActivity().getApplicationContext());
        if (cursor != null) {
            adapter.swapCursor(cursor);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10002 with RESULT_OK triggers a reload; super still sees every result.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            reloadCursor();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor last swapped in, whether from the first load, a reload or a search.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SearchView searchView;
        if (item.getItemId() == R.id.action_search) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            // A one-element array lets the anonymous listener store the result, because captured
            // locals must be effectively final.
            final Cursor[] result = new Cursor[1];

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String text) {
                    // Typing is ignored when no adapter exists, which happens when the first song
                    // query returned null.
                    if (adapter == null || recyclerView == null) {
                        return false;
                    }
                    // Runs a new search on each text change; a null result leaves the current list
                    // and empty view as they are.
                    result[0] = MusicProvider.searchSongs(getActivity().getApplicationContext(),
                            text);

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
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default action, because
                    // results already update as the user types.
                    return false;
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }
}
