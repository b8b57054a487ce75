/*
 * The entry screen: it starts crash reporting, obtains storage permission, binds the music service
 * and then opens MainActivity. Each onStart checks the permissions, binding at once when they are
 * held and otherwise requesting them and binding from the result callback. Once bound, it polls
 * until MusicServiceConnector.service is set, then hands any ACTION_VIEW URI to MainActivity under
 * the default-player action.
 */
package com.valnetra.musicplayer.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.AnalyticsTracker;
import com.valnetra.musicplayer.services.MusicServiceConnector;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseActivity implements ServiceConnection {

    private void bindMusicService() {
        MusicServiceConnector.bind(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Crashlytics is turned on explicitly with disabled(false), and Answers is added by a
        // second call.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        Fabric.with(this, new Answers());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1107 is the storage permission request code
        if (requestCode == 1107 && grantResults.length > 0) {
            // A refusal asks again at once, so the splash keeps requesting until both permissions
            // are granted, unless the user chose not to be asked again.
            if (arePermissionsGranted(grantResults)) {
                AnalyticsTracker.getInstance(SplashActivity.this).sendEvent(AnalyticsTracker.CATEGORY_PERMISSIONS, AnalyticsTracker.LABEL_GRANTED);
                // The service is bound only after both permissions are granted.
                bindMusicService();
            } else {
                AnalyticsTracker.getInstance(SplashActivity.this).sendEvent(AnalyticsTracker.CATEGORY_PERMISSIONS, AnalyticsTracker.LABEL_REFUSE);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]))
                    requestStoragePermissions();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The handler is created on the main thread, where service callbacks arrive, so the
        // polling runs there too.
        final Handler handler = new Handler();
        // Poll until the service instance is available, then open the player
        handler.postDelayed(new Runnable() {
            public void run() {
                // The first check runs after 1100 ms and then every 550 ms. For example, a service
                // set at 1.5 s fails the 1100 ms check and passes at 1650 ms.
                if (MusicServiceConnector.service != null) {
                    MusicServiceConnector.clearCallback();
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // ACTION_VIEW comes from the system or from MainActivity's redirect when no
                    // service was bound.
                    if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        intent.setAction("com.valnetra.musicplayer.PLAY_SONG_AS_DEFAULT_PLAYER");
                        intent.setData(getIntent().getData());
                    }
                    startActivity(intent);
                    SplashActivity.this.finish();
                } else
                    handler.postDelayed(this, 550);
            }
        }, 1100);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A lost connection is bound again with this same activity as the callback.
        MusicServiceConnector.bind(getApplicationContext(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This check runs on every start, so the flow continues once the user has granted the
        // permissions and returns.
        if(!hasStoragePermissions()) {
            requestStoragePermissions();
        }
        else
            bindMusicService();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
