/*
 * The player screen, with an album-art ViewPager, a queue list and a media console, all kept in
 * step with the bound music service through the PlaybackListener callbacks. When the service
 * reports a song change or load, the activity moves the pager and the queue to match. User swipes
 * arrive through onPageSelected and become onPageMovedLeft or onPageMovedRight calls on the
 * console. currentPage is the shared state that tells the two apart: moves the service starts set
 * it before the pager moves, so only swipes are reported. Listeners are added in onStart and
 * removed in onStop.
 */
package com.valnetra.musicplayer.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.adapters.AlbumArtPagerAdapter;
import com.valnetra.musicplayer.core.AnalyticsTracker;
import com.valnetra.musicplayer.core.Logger;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.core.ThemeManager;
import com.valnetra.musicplayer.core.ToastHelper;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlaybackListener;
import com.valnetra.musicplayer.ui.MusicController;
import com.valnetra.musicplayer.ui.PlaylistTouchCallback;
import com.valnetra.musicplayer.ui.transformers.ScalePageTransformer;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PlaybackListener {

    private ViewPager pager;
    private AlbumArtPagerAdapter pagerAdapter;
    private MusicController mediaConsole;
    private PlaylistTouchCallback queueController;

    private RelativeLayout queueLayout;

    /**
     * The last page index the activity knows of, compared in onPageSelected to tell a swipe's
     * direction.
     */
    private int currentPage;

    /**
     * The adapter is emptied first so the art of the earlier queue is gone; with no URI in the
     * intent the pager stays empty and nothing is played.
     */
    private void handleIntentData() {
        pagerAdapter.clear();
        Uri songUri = getIntent().getData();
        if(songUri != null) {
            MusicServiceConnector.service.playFromUri(songUri);
            AnalyticsTracker.getInstance(this).sendEvent(AnalyticsTracker.CATEGORY_AUTHORITY, songUri.getAuthority());
        }
    }

    @Override
    public void onSongEnded() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {

    }

    @Override
    public void onSongChanged(int position, boolean updateOnly) {
        // updateOnly refreshes the art in place and leaves the pager position and queue untouched.
        if(updateOnly)
            pagerAdapter.refresh();
        else {
            // currentPage is set before the pager moves, so a later onPageSelected(position) finds no
            // difference and reports no left or right move.
            if (pager.getCurrentItem() != position) {
                currentPage = position;
                pager.setCurrentItem(position);
            }
            // The queue follows the position even when the pager was already on it.
            queueController.setQueue(position);
        }
    }

    @Override
    public void onSongLoaded(Song song, int position) {
        // Same ordering as onSongChanged: currentPage first, so onPageSelected sees no change for a move
        // the service started.
        if(position != pager.getCurrentItem()) {
            currentPage = position;
            pager.setCurrentItem(position, true);
        }
        queueController.setQueue(position);
        // The item's playing mark is taken from the service at load time.
        queueController.updateItem(position, MusicServiceConnector.service.isPlaying());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onBecomingNoisy() {
        // Inflated with no parent because the toast hosts the view itself.
        View layout = getLayoutInflater().inflate(R.layout.toast_layout, null);
        Toast toast = ToastHelper.makeToast(layout, this);
        toast.show();
    }

    /**
     * Reports a move from the last known page. A value below currentPage is left and above is
     * right, so currentPage 3 and onPageSelected(2) calls onPageMovedLeft and stores 2. An equal value calls
     * neither.
     */
    @Override
    public void onPageSelected(int position) {
        if(currentPage > position) {
            Logger.debug("MainActivity", "PageView has moved to left");
            mediaConsole.onPageMovedLeft();
        }
        else if(currentPage < position) {
            Logger.debug("MainActivity", "PageView has moved to right");
            mediaConsole.onPageMovedRight();
        }
        currentPage = position;
    }

    @Override
    public void onRestoreFailed(boolean inPlayActivity) {
        // Only when the flag is false does the empty layout appear and a song-not-found event go
        // to analytics.
        if(!inPlayActivity) {
            findViewById(R.id.empty_main_layout).setVisibility(View.VISIBLE);
            AnalyticsTracker.getInstance(this).sendEvent(AnalyticsTracker.CATEGORY_SONG, AnalyticsTracker.LABEL_SONG_NOT_FOUND);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a bound service, e.g. when the system brings this screen back on its own, the
        // splash binds it first and opens the player again, with the same song URI if any.
        if (MusicServiceConnector.service == null) {
            Uri data = getIntent().getData();
            // ACTION_VIEW is set only when there is a URI, which the splash turns back into the
            // default-player action; finish and return keep the rest of onCreate from running
            // without a service.
            startActivity(new Intent(data != null ? Intent.ACTION_VIEW : null, data, this, SplashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pager = (ViewPager) findViewById(R.id.pageview);
        queueLayout = (RelativeLayout) findViewById(R.id.queue_list_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.queue_recycler_view);
        pagerAdapter = new AlbumArtPagerAdapter(this);
        // The queue controller is built before the console because the console takes it as its
        // listener.
        queueController = new PlaylistTouchCallback(recyclerView, this);

        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new ScalePageTransformer());
        // Pages within two of the current one stay built on each side.
        pager.setOffscreenPageLimit(2);

        mediaConsole = new MusicController(this, findViewById(R.id.mediaconsole));
        mediaConsole.setListener(queueController);

        // The service is bound by now, as checked above; onStart registers again as well.
        if(MusicServiceConnector.service != null)
            MusicServiceConnector.service.registerListener(this);

        // The splash sets this action when it was opened to view a URI; any other launch resumes
        // the service's last session instead.
        if("com.valnetra.musicplayer.PLAY_SONG_AS_DEFAULT_PLAYER".equals(getIntent().getAction()))
            handleIntentData();
        else
            MusicServiceConnector.service.resumeLastSession();

        // Volume keys control the music stream on this screen even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // mediaConsole is null when onCreate redirected to the splash; unbinding still runs in
        // that case.
        if (mediaConsole != null)
            mediaConsole.release();
        MusicServiceConnector.unbind(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A theme change only reapplies the player theme; any other new intent may carry a song
        // played from another screen.
        if(intent.getBooleanExtra("com.valnetra.musicplayer.THEME_HAS_CHANGED", false))
            ThemeManager.getInstance(getApplicationContext()).applyPlayerTheme(this);
        else {
            boolean songPlayed = intent.getBooleanExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", false);
            // The default of 0 is unused, since the position is read only when songPlayed is true.
            int songPosition = intent.getIntExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", 0);
            if(songPlayed) {
                pagerAdapter.refresh();
                // Set first, as in onSongChanged, so the move reports no left or right swipe.
                currentPage = songPosition;
                pager.setCurrentItem(songPosition);
                queueController.setQueue(songPosition);
                // songPlayed is true here, so the item is marked as playing.
                queueController.updateItem(songPosition, songPlayed);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;
            case R.id.musiclibrary:
                startActivity(new Intent(MainActivity.this, ExplorerActivity.class));
                break;
            case R.id.queue:
                // Queue and pager swap places: whichever is gone fades in over 500 ms and is
                // shown, while the other fades out and is hidden.
                if(queueLayout.getVisibility() == View.GONE) {
                    queueLayout.animate().alpha(1f).setDuration(500).start();
                    queueLayout.setVisibility(View.VISIBLE);
                    pager.animate().alpha(0f).setDuration(500).start();
                    pager.setVisibility(View.GONE);
                } else {
                    queueLayout.animate().alpha(0f).setDuration(500).start();
                    queueLayout.setVisibility(View.GONE);
                    pager.animate().alpha(1f).setDuration(500).start();
                    pager.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.equalizer:
                startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service check lets onStart run safely after the splash redirect left no service.
        if(MusicServiceConnector.service != null) {
            MusicServiceConnector.service.registerListener(this);
            MusicServiceConnector.service.refreshState();
        }
        // pager is null only when onCreate redirected, so the page listener is added only on a
        // built screen.
        if(pager != null)
            pager.addOnPageChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(MusicServiceConnector.service != null) {
            // State is saved each time the screen leaves view, before the activity stops
            // listening.
            MusicServiceConnector.service.saveState();
            MusicServiceConnector.service.unregisterListener(this);
        }
        if(pager != null)
            pager.removeOnPageChangeListener(this);
    }
}
