/*
 * Lets the user edit a song's title, album and artist, and writes back only the changes that
 * qualify. onCreateView reads the song id from the activity's intent, and bindViews loads that
 * Song and fills the three fields. The save item builds values by comparing the fields with the
 * loaded Song and passes them to MediaStoreHelper.updateSong. A successful update sets
 * MusicInfoActivity.dataChanged, which MusicInfoFragment reads when the user navigates up, and
 * both success and failure pop this fragment off the back stack.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.database.MediaStoreHelper;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.ui.activities.MusicInfoActivity;

/**
 * This fragment allows the user to edit Song metadatas
 * <li> Save the changes
 * <li> Reject the changes
 */
public class MusicEditFragment extends Fragment {

    private EditText titleField;
    private EditText albumField;
    private EditText artistField;
    /**
     * Stays at 0 until onCreateView reads the intent, and becomes -1 when the intent has no id
     * extra.
     */
    private long musicId;
    /**
     * This is the snapshot taken in bindViews; buildChangedValues compares the fields with it, not
     * with the database at save time.
     */
    private Song music;

    /**
     * manages all logic to changed values
     */
    private ContentValues buildChangedValues() {
        // A field is saved only if its original value is non-empty, the new text differs, and the
        // new text is longer than three characters. Example: album "Abc" renamed to "Live" (4
        // chars) is stored, but a rename to "EP" is ignored. When nothing qualifies, the returned
        // values are empty, as they are when the song was not found.
        ContentValues v = new ContentValues();
        if (music == null) {
            return v;
        }
        String newTitle = titleField.getText().toString();
        String newAlbum = albumField.getText().toString();
        String newArtist = artistField.getText().toString();
        if (!TextUtils.isEmpty(music.title) && !music.title.equals(newTitle) && newTitle.length() > 3) {
            // Column names are taken from MusicProvider.SONG_PROJECTION by position: index 3 for
            // the title, 2 for the album and 1 for the artist.
            v.put(MusicProvider.SONG_PROJECTION[3], newTitle);
        }

        if (!TextUtils.isEmpty(music.album) && !music.album.equals(newAlbum) && newAlbum.length() > 3) {
            v.put(MusicProvider.SONG_PROJECTION[2], newAlbum);
        }

        if (!TextUtils.isEmpty(music.artist) && !music.artist.equals(newArtist) && newArtist.length() > 3) {
            v.put(MusicProvider.SONG_PROJECTION[1], newArtist);
        }
        return v;
    }

    private void bindViews(View rootView) {
        titleField = (EditText) rootView.findViewById(R.id.musictitle);
        albumField = (EditText) rootView.findViewById(R.id.musicalbum);
        artistField = (EditText) rootView.findViewById(R.id.musicartist);

        // When the Song is null, all three fields stay blank and buildChangedValues returns no
        // values, so save does nothing.
        music = MusicProvider.getSong(getActivity(), musicId);
        if (music != null) {
            // An empty value is not copied in, so the field keeps its layout default, and that
            // field can never be saved because its original value is empty.
            if (!TextUtils.isEmpty(music.title)) {
                titleField.setText(music.title);
                titleField.setContentDescription(music.title);
            }
            if (!TextUtils.isEmpty(music.album)) {
                albumField.setText(music.album);
                albumField.setContentDescription(music.album);
            }
            if (!TextUtils.isEmpty(music.artist)) {
                artistField.setText(music.artist);
                artistField.setContentDescription(music.artist);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the save and up items, and onPrepareOptionsMenu, reach this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters from the XML root are not applied when the layout
        // is inflated.
        View rootView = inflater.inflate(R.layout.fragment_musicedit, null);

        android.support.v7.app.ActionBar actionBar = ((MusicInfoActivity) getActivity())
                .getSupportActionBar();
        // Shows a close icon as the up indicator while editing; MusicInfoFragment sets the
        // indicator back to null.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp);

        Intent i = getActivity().getIntent();
        if (i != null) {
            musicId = i.getLongExtra("com.valnetra.musicplayer.music.id", -1L);
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        if (id == R.id.save) {
            ContentValues v = buildChangedValues();
            if (v.size() > 0) {
                long row = MediaStoreHelper.updateSong(getActivity(), musicId, v);
                // An updateSong result above zero counts as success; zero or less shows the
                // failure toast, and in both cases the editor closes.
                if (row > 0) {
                    Toast.makeText(getActivity(), R.string.music_info_toast_successfully,
                            Toast.LENGTH_LONG).show();
                    // This static flag makes MusicInfoFragment report RESULT_OK when the user
                    // later navigates up.
                    MusicInfoActivity.dataChanged = true;
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), R.string.music_info_toast_failed,
                            Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                // no changes has been made to edit information
                handled = false;
            }
        } else if (id == android.R.id.home) {
            // Up closes the editor without saving, so any typed changes are dropped.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        // Because handled starts as true, every item other than a save with no qualifying changes
        // is reported as handled, including items this method does not check.
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the edit item while editing; the menu must contain R.id.edit, or findItem returns
        // null.
        MenuItem edit = menu.findItem(R.id.edit);
        edit.setVisible(false);
    }
}
