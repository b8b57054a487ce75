package com.valnetra.musicplayer.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.ui.equalizer.AudioSettingsFragment;
import com.valnetra.musicplayer.ui.equalizer.EqualizerFragment;

/**
 * Two tabs over the service's equalizer: the bands (EqualizerFragment) and bass and balance
 * (AudioSettingsFragment). The toolbar's switch, in the action view of menu_equalizer, is
 * EqualizerFragment's; AudioSettingsFragment hides it on its own tab.
 */
public class EqualizerActivity extends BaseActivity {

    private static class EqualizerPagerAdapter extends FragmentPagerAdapter {

        private final CharSequence[] titles;

        EqualizerPagerAdapter(FragmentManager fm, CharSequence[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new EqualizerFragment() : new AudioSettingsFragment();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager pager = (ViewPager) findViewById(R.id.equalizer_pager);
        pager.setAdapter(new EqualizerPagerAdapter(getSupportFragmentManager(), new CharSequence[]{
                getString(R.string.equalizer_tab_equalizer), getString(R.string.equalizer_tab_audio_settings)}));

        TabLayout tabs = (TabLayout) findViewById(R.id.equalizer_tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragments find the switch in this menu when they add their own options.
        getMenuInflater().inflate(R.menu.menu_equalizer, menu);
        return true;
    }
}
