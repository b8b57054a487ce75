/*
 * Shared base for the app's activities: it applies a theme before the activity builds itself,
 * shows dialogs and content fragments by tag, and wraps the storage permission request. Dialogs go
 * through the platform fragment manager and content fragments through the support one. Subclasses
 * call requestStoragePermissions and read the answer in their own onRequestPermissionsResult with
 * arePermissionsGranted, matching the request code there.
 */
package com.valnetra.musicplayer.ui.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.ThemeManager;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    //Permissions for external storage
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Any dialog already under this tag is removed in the same transaction that shows the new one,
     * so a second call with the same tag replaces the dialog instead of stacking it.
     */
    public void showDialog(DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialogFragment.show(ft, tag);
    }

    public void showFragment(android.support.v4.app.Fragment fragment, String fragmentTag) {
        showFragment(fragment, fragmentTag, true);
    }

    /**
     * When a fragment with this tag already exists, nothing happens and the passed fragment is
     * dropped, so repeated requests never add a second copy; the back stack entry is named by the
     * tag.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, String fragmentTag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.Fragment currentFragment = fm.findFragmentByTag(fragmentTag);
        if (currentFragment == null) {
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, fragment, fragmentTag);
            if(addToBackStack)
                ft.addToBackStack(fragmentTag);
            ft.commit();
        }
    }

    //region Permission checks
    protected boolean arePermissionsGranted(int[] grantResults) {
        // Expects grantResults in the order of STORAGE_PERMISSIONS with at least two entries, and
        // needs both write and read to be granted.
        return (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED);
    }

    protected void requestStoragePermissions() {
        // SplashActivity's onRequestPermissionsResult matches this same request code, 1107.
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1107);
    }

    protected boolean hasStoragePermissions() {
        int writeResult = ContextCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]);
        int readResult = ContextCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[1]);
        return (writeResult == PackageManager.PERMISSION_GRANTED &&
                readResult == PackageManager.PERMISSION_GRANTED);
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before any layout is inflated, so views pick
        // it up; MainActivity gets the player theme and every other subclass the general theme.
        if(this instanceof MainActivity)
            ThemeManager.getInstance(getApplicationContext()).applyPlayerTheme(this);
        else
            ThemeManager.getInstance(getApplicationContext()).applyTheme(this);
        super.onCreate(savedInstanceState);
    }
}
