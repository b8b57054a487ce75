/*
 * Binds a cursor of albums, artists, genres or playlists into grid cells. groupType chooses which
 * columns are read and which fallback image is shown. Each bound cell carries an intent describing
 * its group (id, type, name, art path) and opens ExplorerGroupActivity for a result through the
 * hosting fragment. swapCursor replaces the data and rebinds all cells. Every bind and every id
 * lookup moves the cursor's position, so code sharing the cursor must reposition it before
 * reading.
 */
package com.valnetra.musicplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.PlaylistManager;
import com.valnetra.musicplayer.database.ArtworkCache;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.ui.activities.ExplorerGroupActivity;

public class CursorGroupAdapter extends RecyclerView.Adapter {

    private Context context;
    private Cursor cursor;
    /**
     * One of the group codes 226 to 229 handled in bindHolder; any other value binds a cell with
     * no text, the generic artwork and a zero id.
     */
    private int groupType;
    private int idColumn;
    private Fragment fragment;

    public CursorGroupAdapter(Fragment fragment, int type, Cursor cursor) {
        this.fragment = fragment;
        context = fragment.getContext();
        groupType = type;
        this.cursor = cursor;
        // Resolved once from the first cursor; swapCursor does not recompute it.
        idColumn = this.cursor != null ? this.cursor.getColumnIndex("_id") : -1;
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {


        ImageView art;
        TextView title;
        TextView subtitle;
        View root;


        GroupViewHolder(View row) {
            super(row);
            art = (ImageView) row.findViewById(R.id.groupart);
            title = (TextView) row.findViewById(R.id.grouptitle);
            subtitle = (TextView) row.findViewById(R.id.groupsubtitle);
            root = row;
        }
    }

    /**
     * Inflates row_gridview for every cell; viewType is ignored because all cells share one
     * layout.
     */
    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gridview, parent, false);
        return new GroupViewHolder(row);
    }

    public void swapCursor(Cursor cur) {

        cursor = cur;
        notifyDataSetChanged();
    }

    public void bindHolder(final GroupViewHolder holder, int position) {

        // A null cursor, or a position it cannot reach, leaves the holder showing whatever text
        // and art it last had.
        if (cursor != null && cursor.moveToPosition(position)) {
            String artPath = null;
            String name = null;
            long groupId = 0;
            // Built fresh on each bind so each cell's click sends its own group's extras.
            final Intent intent = new Intent(context, ExplorerGroupActivity.class);
            switch (groupType) {
                case 229: // albums
                    groupId = MusicProvider.MusicCursors.getAlbumId(cursor);
                    artPath = MusicProvider.MusicCursors.getAlbumArt(cursor);
                    // Albums whose cursor row has no art fall back to the artwork cache, looked up
                    // by album id.
                    if(artPath == null)
                        artPath = ArtworkCache.getArtworkPath(context, groupId);
                    String artist = MusicProvider.MusicCursors.getArtistName(cursor);
                    name = MusicProvider.MusicCursors.getAlbum(cursor);
                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);}
                    if (!TextUtils.isEmpty(artist)) {
                            holder.subtitle.setText(artist);
                            holder.subtitle.setContentDescription(artist);
                    }
                    break;
                case 228: // artists
                    groupId = MusicProvider.MusicCursors.getArtistRowId(cursor);
                    // Artist art comes only from MusicProvider, keyed by the artist row id.
                    artPath = MusicProvider.getArtistArtPath(context, groupId);
                    name = MusicProvider.MusicCursors.getArtistName(cursor);
                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    break;
                case 226: // genres
                    // No art path is read for genres, so they always reach the fallback below,
                    // where the genre name picks the image.
                    groupId = MusicProvider.MusicCursors.getAlbumId(cursor);
                    name = MusicProvider.MusicCursors.getGenreName(cursor);
                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    break;
                case 227: // playlists
                    groupId = MusicProvider.MusicCursors.getArtistRowId(cursor);
                    name = MusicProvider.MusicCursors.getPlaylistName(cursor);
                    if (!TextUtils.isEmpty(name)) {
                         // The stored playlist name is mapped to a display title, and that title
                         // is also what the intent carries as the group name.
                         name = PlaylistManager.getPlaylistTitle(context, name);
                        holder.title.setText(name);
                        holder.title.setContentDescription(name);
                    }
                    break;
            }
            if (!TextUtils.isEmpty(artPath)) {
                Picasso.with(context).
                        load(Uri.parse("file://" + artPath)).
                        into(holder.art);
            } else {
                // Only a genre with a name uses PlaylistManager's per-name artwork; playlists
                // always get the playlist icon, and everything else gets the generic art.
                if (name != null && groupType == 226)
                    holder.art.setImageResource(PlaylistManager.getPlaylistArtwork(name));
                else if (groupType == 227)
                    holder.art.setImageResource(R.drawable.ic_playlist);
                else
                    holder.art.setImageResource(R.drawable.ic_artwork);
            }
            intent.putExtra("com.valnetra.musicplayer.EXTRA_KEY_GROUP_ID", groupId);
            intent.putExtra("com.valnetra.musicplayer.EXTRA_KEY_GROUP_TYPE", groupType);
            intent.putExtra("com.valnetra.musicplayer.EXTRA_GROUP_NAME", name);
            // A null or empty art path is sent as the marker "default" rather than as null.
            intent.putExtra("com.valnetra.musicplayer.GROUP_ART", TextUtils.isEmpty(artPath) ? "default" : artPath);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting through the fragment with request code 2211 routes the result to
                    // that fragment rather than to its activity.
                    fragment.startActivityForResult(intent, 2211);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }


    @Override
    public long getItemId(int position) {

        // Moves the shared cursor; returns 0 when there is no cursor or the position is out of
        // range.
        if (cursor != null && cursor.moveToPosition(position))
            return cursor.getLong(idColumn);
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
