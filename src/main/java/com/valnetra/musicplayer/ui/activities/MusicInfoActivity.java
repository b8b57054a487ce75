/*
 * Shows a song's details in a MusicInfoFragment and, from the edit menu item, swaps in a
 * MusicEditFragment. The public static flags record edits, survive recreation through the saved
 * bundle, and decide the result on Back from the info screen. An artwork change returns RESULT_OK
 * with ACTION_UPDATE_ARTWORK, other data changes return plain RESULT_OK, and no change returns
 * RESULT_CANCELED.
 */
package com.valnetra.musicplayer.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.ui.equalizer.MusicEditFragment;
import com.valnetra.musicplayer.ui.equalizer.MusicInfoFragment;

public class MusicInfoActivity extends BaseActivity {

    /**
     * Action set on the result intent so the caller can tell an artwork change from other edits.
     */
    public static String ACTION_UPDATE_ARTWORK = "com.valnetra.musicplayer.update_artwork";
    /**
     * Static, so they outlive instances; onCreate resets them on a first start so a previous
     * visit's edits do not leak into this result, and reads them back after a recreation.
     */
    public static boolean dataChanged = false, artworkChanged = false;

    @Override
    public void onBackPressed() {
        // While the edit fragment is present, no result is set and Back only pops the back stack
        // entry that showFragment added, returning to the info fragment.
        if(getSupportFragmentManager().findFragmentByTag("musicplayer.musiceditfragment.valnetra") == null) {
            if (dataChanged) {
                Intent intent = new Intent();
                if(artworkChanged) {
                    intent.setAction(ACTION_UPDATE_ARTWORK);
                    setResult(RESULT_OK, intent);
                }
                else
                    setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicinfo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dataChanged = savedInstanceState != null && savedInstanceState.getBoolean("dataChanged");
        artworkChanged = savedInstanceState != null && savedInstanceState.getBoolean("artworkChanged");
        // Only on a first start; after recreation the fragment manager restores the fragment that
        // was showing.
        if (savedInstanceState == null)
            showFragment(new MusicInfoFragment(), "musicplayer.musicinfofragment.valnetra");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_musicinfo, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dataChanged", dataChanged);
        outState.putBoolean("artworkChanged", artworkChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.edit) {
            // showFragment ignores the request while the edit fragment is already present, so
            // repeated taps never stack it.
            showFragment(new MusicEditFragment(), "musicplayer.musiceditfragment.valnetra");
        }
        return super.onOptionsItemSelected(item);
    }
}
