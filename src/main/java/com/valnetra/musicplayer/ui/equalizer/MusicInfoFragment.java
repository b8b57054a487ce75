/*
 * Shows a song's details and lets the user fetch cover art for it over the network. onCreateView
 * reads the song id from the activity's intent, and bindViews fills the text views, the play count
 * and the artwork. Tapping the download row runs an ArtworkSearch and, when results arrive, an
 * ArtworkDownloadTask, while a WaitingDialog whose button cancels both stays open. The task
 * reports back through the ArtworkCallback methods, which move to the UI thread, close the dialog
 * and, on success, store the path in ArtworkCache and set MusicInfoActivity's static flags. Those
 * flags choose the activity result when the user navigates up, and onStop cancels any pending
 * search or download.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valnetra.artwork.ArtworkCallback;
import com.valnetra.artwork.ArtworkRequest;
import com.valnetra.artwork.ArtworkSearch;
import com.valnetra.artwork.ArtworkSearchCallback;
import com.valnetra.artwork.ArtworkDownloadTask;
import com.valnetra.artwork.ArtworkTask;
import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.AnalyticsTracker;
import com.valnetra.musicplayer.core.CommonUtils;
import com.valnetra.musicplayer.core.Logger;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.database.ArtworkCache;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayer.ui.dialogs.MessageDialog;
import com.valnetra.musicplayer.ui.dialogs.WaitingDialog;

import java.io.IOException;
import java.util.List;

/**
 * This fragment is used for MusicInfo view
 * <li>Downloads the cover of the album
 * <li>Title
 * <li>Album
 * <li>Artist
 * <li>Duration
 * <li>Play count
 */
public class MusicInfoFragment
        extends android.support.v4.app.Fragment
        implements ArtworkCallback {

    /**
     * Stays at 0 until onCreateView reads the intent, and becomes -1 when the intent has no id
     * extra.
     */
    private long musicId;
    private ImageView artView;
    private Song music;
    /**
     * The current search and download are kept so that the waiting dialog's button and onStop can
     * cancel them; each download tap replaces them.
     */
    private ArtworkRequest artworkRequest;
    private ArtworkTask artworkTask;

    /**
     * Looks up the dialog by the tag it was shown with on the platform fragment manager. It
     * cancels the underlying Dialog and then dismisses the fragment, and it does nothing when no
     * dialog is showing.
     */
    private void dismissWaitingDialog() {
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("WaitingDialog");
        if (prev != null) {
            // There is currently a loading dialog.
            DialogFragment df = (DialogFragment) prev;
            df.getDialog().cancel();
            df.dismiss();
        }
    }

    /**
     * Binds the song details to the views and sets up the artwork download
     */
    private void bindViews(View rootView) {

        RelativeLayout downloadInfo = (RelativeLayout) rootView
                .findViewById(R.id.downloadmetadata);
        TextView musicTitle = (TextView) rootView.findViewById(R.id.musicname);
        TextView musicAlbum = (TextView) rootView.findViewById(R.id.musicalbum);
        TextView musicArtist = (TextView) rootView.findViewById(R.id.musicartist);
        TextView musicDuration = (TextView) rootView.findViewById(R.id.musicduration);
        TextView musicPlayCount = (TextView) rootView.findViewById(R.id.stats_count);
        artView = (ImageView) rootView.findViewById(R.id.musicart);

        // When the Song is null, the views keep their layout defaults, the download row gets no
        // listener and no artwork is set.
        music = MusicProvider.getSong(getActivity(), musicId);
        if (music != null) {
            if (!TextUtils.isEmpty(music.title)) {
                musicTitle.setText(music.title);
                musicTitle.setHint(music.title);
            }
            if (!TextUtils.isEmpty(music.album)) {
                musicAlbum.setText(music.album);
                musicAlbum.setHint(music.album);
            }
            if (!TextUtils.isEmpty(music.artist)) {
                musicArtist.setText(music.artist);
                musicArtist.setHint(music.artist);
            }

            // The play count comes from ArtworkCache, keyed by song id, and is passed to the
            // format string as text.
            int playCount = ArtworkCache.getCount(getActivity(), music.id);
            musicPlayCount.setText(String.format(getString(R.string.music_info_count),
                    String.valueOf(playCount)));

            // An empty formatted duration leaves the duration view at its layout default.
            String duration = CommonUtils.formatDuration(music.duration);
            if (!TextUtils.isEmpty(duration)) {
                musicDuration.setText(duration);
                musicDuration.setHint(duration);
            }

            downloadInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There are three outcomes: with no network a message dialog appears; with a
                    // known artist and no stored artwork the search starts; otherwise a
                    // cannot-be-found toast appears, and this also happens when artwork already
                    // exists.
                    if (CommonUtils.isNetworkConnected(getActivity())) {
                        // Songs whose artist is null or MediaStore's unknown placeholder are never
                        // searched.
                        if (music.artist != null && !music.artist.equals(MediaStore.UNKNOWN_STRING)
                                && TextUtils.isEmpty(music.artworkPath)) {
                            DialogInterface.OnClickListener onClick
                                    = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel in-process actions
                                    if (artworkTask != null) {
                                        artworkTask.cancel();
                                    }
                                    if (artworkRequest != null) {
                                        artworkRequest.cancel();
                                    }
                                }
                            };
                            WaitingDialog w = WaitingDialog.newInstance(getActivity(), onClick);
                            w.show(getActivity().getFragmentManager(), "WaitingDialog");

                            // Each tap creates a new request and overwrites the field, so only the
                            // latest request can be cancelled.
                            artworkRequest = new ArtworkSearch();
                            artworkRequest.find(music.album, music.artist, new ArtworkSearchCallback() {
                                @Override
                                public void onSearchFailed(IOException exception) {
                                    // A failed search only closes the waiting dialog; no toast is
                                    // shown, unlike onArtworkError.
                                    dismissWaitingDialog();
                                }

                                @Override
                                public void onSearchResults(List<String> urls) {
                                    // The download goes into the app's external pictures
                                    // directory, the same folder that SettingsFragment deletes
                                    // when downloads are cleared.
                                    artworkTask = new ArtworkDownloadTask(
                                            getActivity().getExternalFilesDir(Environment.
                                                    DIRECTORY_PICTURES).getPath());
                                    artworkTask.setOverwrite(true);
                                    // All found URLs go to the task, with this fragment as the
                                    // callback for onArtworkSaved and onArtworkError.
                                    artworkTask.execute(MusicInfoFragment.this, urls);
                                }
                            });
                        } else {
                            Toast.makeText(getActivity(), R.string.music_info_cannot_be_found,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        MessageDialog.newInstance(getString(R.string.dialog_no_internet_title),
                                getString(R.string.dialog_no_internet_message))
                                .show(getActivity().getFragmentManager(), "InfoDialog");
                    }
                }
            });

            if (!TextUtils.isEmpty(music.artworkPath)) {
                Picasso.with(getActivity())
                        .load(Uri.parse("file://" + music.artworkPath))
                        .into(artView);
            } else {
                artView.setImageResource(R.drawable.ic_artwork);
            }
        }
    }

    @Override
    public void onArtworkError(final IOException e) {
        // The work is posted to the UI thread because the dialog, the toast and the analytics call
        // here all need the activity and its views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("MusicInfo", e.getMessage());
                dismissWaitingDialog();
                Toast.makeText(getActivity(), R.string.music_info_cannot_be_found,
                        Toast.LENGTH_LONG).show();
                AnalyticsTracker.getInstance(getActivity()).
                        sendEventWithLabel(AnalyticsTracker.CATEGORY_MUSIC, AnalyticsTracker.
                                LABEL_ARTWORK_DOWNLOADED, AnalyticsTracker.LABEL_FAILED);
            }
        });
    }

    @Override
    public void onArtworkSaved(final String filePath) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                Picasso.with(getActivity()).load(Uri.parse("file://" + filePath)).into(artView);
                // The saved file's path is recorded under the song's album id and artist id.
                ArtworkCache.setArtworkPath(getActivity(), music.albumId, music.artistId, filePath);
                MusicInfoActivity.dataChanged = true;
                // Both flags are set, so navigating up returns RESULT_OK with
                // ACTION_UPDATE_ARTWORK.
                MusicInfoActivity.artworkChanged = true;
                AnalyticsTracker.getInstance(getActivity())
                        .sendEventWithLabel(AnalyticsTracker.CATEGORY_MUSIC,
                                AnalyticsTracker.LABEL_ARTWORK_DOWNLOADED,
                                AnalyticsTracker.LABEL_SUCCESSFUL);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_musicinfo, null);

        android.support.v7.app.ActionBar actionBar = ((MusicInfoActivity) getActivity())
                .getSupportActionBar();
        // A null indicator restores the default up icon, undoing the close icon that
        // MusicEditFragment sets.
        actionBar.setHomeAsUpIndicator(null);

        Intent i = getActivity().getIntent();
        if (i != null) {
            musicId = i.getLongExtra("com.valnetra.musicplayer.music.id", -1L);
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // As with back: any change gives RESULT_OK, with ACTION_UPDATE_ARTWORK only for an
                // artwork change.
                if (MusicInfoActivity.dataChanged) {
                    if (MusicInfoActivity.artworkChanged) {
                        Intent in = new Intent();
                        in.setAction(MusicInfoActivity.ACTION_UPDATE_ARTWORK);
                        getActivity().setResult(Activity.RESULT_OK, in);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                // The result is set before finish so that the calling activity receives it.
                getActivity().finish();
                break;
        }
        // Every item is reported as handled, so none of them reaches another handler.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem save = menu.findItem(R.id.save);
        // Hides the save item on this read-only screen; the menu must contain R.id.save.
        save.setVisible(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the screen cancels any pending search or download, just as the waiting dialog's
        // button does.
        if (artworkTask != null) {
            artworkTask.cancel();
        }
        if (artworkRequest != null) {
            artworkRequest.cancel();
        }
    }
}
