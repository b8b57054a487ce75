/*
 * Feeds a ViewPager one album-art page for each id in a copy of the playback service's queue.
 * refresh copies the queue and clear replaces it. Both make the pager rebuild every page, because
 * getItemPosition reports no page as kept. instantiateItem then looks up each page's art by song
 * id through MusicProvider.
 */
package com.valnetra.musicplayer.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.services.MusicServiceConnector;

import java.util.Arrays;

public class AlbumArtPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Null until refresh or clear runs, so getCount reports zero pages before then.
     */
    private long[] songIds;

    public AlbumArtPagerAdapter(Context context) {

        this.context = context;
    }

    private String getArtPath(int pos) {

        String path = null;
        // Positions past the end yield no path, which instantiateItem shows as the default
        // artwork.
        if (pos < songIds.length) {
            long songId = songIds[pos];
            path = MusicProvider.getSongAlbumArt(context, songId);
        }
        return path;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {

        View childView = LayoutInflater.from(context).
                inflate(R.layout.pageview_albumart, container, false);
        ImageView iconView = (ImageView) childView.findViewById(R.id.groupart);
        String artPath = getArtPath(pos);
        if (artPath != null)
            Picasso.with(context).
                    load("file://" + artPath).
                    into(iconView);
        else
            iconView.setImageResource(R.drawable.ic_artwork);
        childView.setTag(pos);
        container.addView(childView);
        return childView;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return songIds != null ? songIds.length : 0;
    }

    public void clear() {
        // Leaves one slot, so the pager shows one page rather than none.
        songIds = new long[1];
        notifyDataSetChanged();
    }

    public void refresh() {

        int size = MusicServiceConnector.service.getQueue().length;
        // Copies the service's array, so later changes to the service queue do not reach the pages
        // until the next refresh.
        songIds = Arrays.copyOf(
                MusicServiceConnector.service.getQueue(),
                size);
        notifyDataSetChanged();
    }
}
