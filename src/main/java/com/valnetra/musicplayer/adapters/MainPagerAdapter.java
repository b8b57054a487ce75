/*
 * Supplies the main pager's fragments. Pages 0 to 2 are the song list, album grid and artist grid,
 * and up to two extra pages added through addTag become playlist or genre grids. Each fragment
 * learns its role only from the EXTRA_FRAGMENT_TAG string put into its arguments. addTag must run
 * before the pager asks for pages 3 or 4, since those pages read the stored tags.
 */
package com.valnetra.musicplayer.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valnetra.musicplayer.ui.equalizer.MediaGridFragment;
import com.valnetra.musicplayer.ui.equalizer.MediaListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts at the three fixed pages; each addTag call adds one.
     */
    private int pageCount = 3;
    private String[] tags;


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting no kept positions makes the pager treat every page as changed when
        // notifyDataSetChanged runs.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args;
        if (position == 0) {
            fragment = new MediaListFragment();
            args = new Bundle();
            args.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_SONG_LIST_FRAGMENT");
            fragment.setArguments(args);
        } else if (position == 1) {
            fragment = new MediaGridFragment();
            args = new Bundle();
            args.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_ALBUM_GRID_FRAGMENT");
            fragment.setArguments(args);
        } else if (position == 2) {
            fragment = new MediaGridFragment();
            args = new Bundle();
            args.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_ARTIST_GRID_FRAGMENT");
            fragment.setArguments(args);
        } else if (position == 3) {
            // "111" selects the playlist page, any other tag the genre page
            String tag;
            if (tags[0].equals("111"))
                tag = "TAG_PLAYLIST_GRID_FRAGMENT";
            else
                tag = "TAG_GANRE_GRID_FRAGMENT";
            fragment = new MediaGridFragment();
            args = new Bundle();
            args.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", tag);
            fragment.setArguments(args);
        } else if (position == 4) {
            String tag;
            if (tags[1].equals("111"))
                tag = "TAG_PLAYLIST_GRID_FRAGMENT";
            else
                tag = "TAG_GANRE_GRID_FRAGMENT";
            fragment = new MediaGridFragment();
            args = new Bundle();
            args.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", tag);
            fragment.setArguments(args);
        }
        // Positions above 4 return null.
        return fragment;
    }

    /**
     * Tags fill slot 0, then slot 1; later calls overwrite slot 1 while still raising the count.
     * For example, addTag("111") then addTag("x") gives five pages, with page 3 the playlist grid
     * and page 4 the genre grid.
     */
    public void addTag(String tag) {
        pageCount++;
        if (tags == null)
            tags = new String[2];
        if(tags[0] ==null)
        tags[0] = tag;
        else
        tags[1] = tag;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
