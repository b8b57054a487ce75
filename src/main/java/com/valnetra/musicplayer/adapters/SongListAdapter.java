/*
 * Lists songs from a cursor, optionally under a header row, and turns taps into playback. A row
 * tap hands the whole cursor and the row's index to the service's playCursor, and the floating
 * action button starts from index 0; both then relaunch MainActivity and finish the host activity.
 * A long press or the more-options button opens a popup for song info, adding to a playlist
 * through AddToPlaylistDialog, or removing from the playlist in view. listType selects per-list
 * behaviour (227 playlist, 228 artist, 230 plain song list), and headerOffset converts adapter
 * positions to cursor rows. Every bind and every id lookup moves the cursor's position.
 */
package com.valnetra.musicplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.AnalyticsTracker;
import com.valnetra.musicplayer.core.CommonUtils;
import com.valnetra.musicplayer.core.ListHeader;
import com.valnetra.musicplayer.core.PlaylistManager;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.ui.activities.ExplorerGroupActivity;
import com.valnetra.musicplayer.ui.activities.MainActivity;
import com.valnetra.musicplayer.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayer.ui.dialogs.AddToPlaylistDialog;

import java.util.HashMap;
import java.util.Iterator;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the header row, returned only for position 0 when a header exists.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;
    private Cursor cursor;
    private int idColumn;
    private Activity activity;
    private int listType;
    private FloatingActionButton fab;
    /**
     * 1 when the header constructor is used, else 0. It is subtracted from adapter positions to
     * get cursor rows, so with a header, adapter position 3 reads cursor row 2.
     */
    private int headerOffset = 0;
    private ListHeader header;
    /**
     * Playlist this list shows; used for removal and passed to playCursor.
     */
    private long playlistId;

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView songsCount;

        HeaderViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.title);
            songsCount = (TextView) row.findViewById(R.id.songs_count);
        }
    }

    private static class SongViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;
        TextView time;
        RelativeLayout moreOptions;
        View root;

        SongViewHolder(View row) {
            super(row);
            image = (ImageView) row.findViewById(R.id.imageview);
            title = (TextView) row.findViewById(R.id.songtitle);
            subtitle = (TextView) row.findViewById(R.id.songsubtitle);
            time = (TextView) row.findViewById(R.id.songtime);
            moreOptions = (RelativeLayout) row.findViewById(R.id.more_options);
            root = row;
        }
    }

    public SongListAdapter(Cursor c, Activity a, int listType, long playlistId) {

        cursor = c;
        // Resolved from the first cursor; swapCursor resolves it again for each new cursor.
        idColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        this.listType = listType;
        activity = a;
        this.playlistId = playlistId;
    }

    public SongListAdapter(Cursor c, Activity a, int listType, long playlistId, ListHeader header) {

        cursor = c;
        idColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        this.listType = listType;
        activity = a;
        this.playlistId = playlistId;
        this.header = header;
        // The offset depends only on which constructor ran, while hasHeader and the item count
        // depend on header being non-null.
        headerOffset = 1;
    }

    private void showSongDialog(final long songId) {
        // A null map gives the dialog a null names array; otherwise names are copied in the map's
        // key iteration order.
        final HashMap<String, Long> playlists = MusicProvider.getPlaylistIds(activity);
        CharSequence[] names = null;
        if (playlists != null) {
            names = new CharSequence[playlists.size()];
            int i = 0;
            Iterator<String> it = playlists.keySet().iterator();
            while (it.hasNext()) {
                names[i] = it.next();
                i++;
            }
        }
        AddToPlaylistDialog.newInstance(new AddToPlaylistDialog.AddToPlaylistListener() {

            @Override
            public void addToExistingPlaylist(String playlistName) {
                // Looks up the chosen name in the same map the names came from; this local id
                // shadows the adapter's playlistId field, which stays untouched.
                long playlistId = playlists.get(playlistName);
                PlaylistManager.addToPlaylist(activity, playlistId, songId);
                AnalyticsTracker.getInstance(activity)
                        .sendEventWithLabel(AnalyticsTracker.CATEGORY_PLAYLIST, AnalyticsTracker.LABEL_EXISTING,
                                String.valueOf(playlistName));
            }

            @Override
            public void createPlaylist(String playlistName) {
                // The new playlist is created first so its returned id can receive the song.
                long playlistId = PlaylistManager.createPlaylist(activity, playlistName);
                PlaylistManager.addToPlaylist(activity, playlistId, songId);
                AnalyticsTracker.getInstance(activity)
                        .sendEventWithLabel(AnalyticsTracker.CATEGORY_PLAYLIST, AnalyticsTracker.LABEL_NEW_CREATED,
                                String.valueOf(playlistName));
            }
        }, names).show(activity.getFragmentManager(), "SongActionDialog");
    }

    /**
     * Anchored to the row's more-options view; the item handler is attached fresh on each call and
     * reads the shared cursor only for the info action.
     */
    private void showPopupMenu(final SongViewHolder holder, final long songId, final int listType) {
        PopupMenu popup = new PopupMenu(activity, holder.moreOptions);
        popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
        // playlist lists offer removal instead of adding
        if (listType == 227) {
            popup.getMenu().findItem(R.id.addToPlaylist).setVisible(false);
            popup.getMenu().findItem(R.id.remoteFromPlaylist).setVisible(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every item, recognized or not, is reported as handled by returning true below.
                switch (item.getItemId()) {
                    case R.id.musicInfo:
                        Intent info = new Intent(activity, MusicInfoActivity.class);
                        // A playlist row's _id is its membership row; the song is its audio_id.
                        long infoId = listType == 227 && cursor.moveToPosition(holder.getAdapterPosition() - headerOffset)
                                ? cursor.getLong(cursor.getColumnIndex("audio_id")) : songId;
                        info.putExtra("com.valnetra.musicplayer.music.id", infoId);
                        // Request code 10002 lets the host activity tell this result apart from
                        // others.
                        activity.startActivityForResult(info, 10002);
                        break;
                    case R.id.addToPlaylist:
                        showSongDialog(songId);
                        break;
                    case R.id.remoteFromPlaylist:
                        // Removes the bound row's id from the playlist this adapter was built for;
                        // only a successful removal leads to a refresh.
                        boolean success = PlaylistManager.removeFromPlaylist(activity, playlistId, songId);
                        if (success) {
                            // Only an ExplorerGroupActivity host reloads its list; this adapter
                            // itself does not notify any change here.
                            if (activity instanceof ExplorerGroupActivity) {
                                ExplorerGroupActivity explorerActivity = (ExplorerGroupActivity) activity;
                                if (explorerActivity != null)
                                    explorerActivity.refreshList();
                            }
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private boolean hasHeader() {
        return header != null;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Rebinding everything also refreshes the positions captured by each row's listeners.
     */
    public void swapCursor(Cursor cur) {

        cursor = cur;
        idColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
    }

    public void setFab(View fab) {

        // The cast requires a FloatingActionButton, and any other view throws ClassCastException.
        // Its click listener is attached during row binding, not here.
        this.fab = (FloatingActionButton) fab;
    }

    public void updateHeader(String title) {
        // Requires a non-null header; position 0 is rebound to show the new title.
        header.setTitle(title);
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // A header adds one row, so 10 cursor rows give 11 items; a null cursor gives 0 even when
        // a header exists.
        return cursor != null ?
                hasHeader() ? cursor.getCount() + 1 : cursor.getCount()
                : 0;
    }

    @Override
    public long getItemId(int position) {

        // With a header, position 0 maps to cursor row -1, which moveToPosition rejects, so the
        // header's id is 0.
        if (cursor != null && cursor.moveToPosition(position - headerOffset))
            return cursor.getLong(idColumn);
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, every position is a song row.
        return hasHeader() ?
                isHeaderPosition(position)
                        ? TYPE_HEADER
                        : TYPE_ITEM
                : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows show the title, plus the song count inserted into the list_header_count
        // string.
        if (holder instanceof HeaderViewHolder && header != null) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText(header.getTitle());
            String count = String.format(
                    activity.getString(R.string.list_header_count),
                    String.valueOf(header.getSongCount()));
            headerViewHolder.songsCount.setText(count);
        } else {
            // A null cursor, or a header-type holder without a header, leaves the row unbound.
            if (cursor != null && holder instanceof SongViewHolder) {
                final SongListAdapter.SongViewHolder viewHolder = (SongListAdapter.SongViewHolder) holder;
                // Captured at bind time for the click listener, so rows must be rebound whenever
                // positions change.
                final int adapterPosition = holder.getAdapterPosition() - headerOffset;
                // A row the cursor cannot reach is left showing whatever it had before.
                if (cursor.moveToPosition(position - headerOffset)) {
                    final long songId = MusicProvider.MusicCursors.getId(cursor);
                    long duration = MusicProvider.MusicCursors.getDuration(cursor) ;
                    String title = MusicProvider.MusicCursors.getTitle(cursor);
                    viewHolder.title.setText(title);
                    String timeString;
                    // artist lists show the duration as subtitle
                    if (228 == listType) {
                        timeString = CommonUtils.formatDuration(duration);
                        viewHolder.subtitle.setText(timeString);
                        viewHolder.subtitle.setContentDescription(timeString);
                        // The duration is in the subtitle here, so the time column is blanked.
                        viewHolder.time.setText("");
                    } else {
                        String subtitle = MusicProvider.MusicCursors.getArtistName(cursor);
                        if (!TextUtils.isEmpty(subtitle)) {
                            viewHolder.subtitle.setText(subtitle);
                            viewHolder.subtitle.setContentDescription(subtitle);
                        } else {
                            // An empty artist name blanks the subtitle so a recycled row does not
                            // keep a previous song's artist.
                            viewHolder.subtitle.setText("");
                            viewHolder.subtitle.setContentDescription("");
                        }
                        timeString = CommonUtils.formatDuration(duration);
                        viewHolder.time.setText(timeString);
                        viewHolder.time.setContentDescription(timeString);
                        // only the plain song list shows album art
                        if (230 == listType) {
                            String artPath = MusicProvider.getSongAlbumArt(activity, songId);
                            if (!TextUtils.isEmpty(artPath)) {
                                Picasso.with(activity).
                                        load(Uri.parse("file://" + artPath)).
                                        into(viewHolder.image);
                            } else {
                                viewHolder.image.setImageResource(R.drawable.ic_artwork);
                            }
                        }
                    }

                    viewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands over the entire cursor with the tapped row's cursor index, so
                            // the playback order comes from the cursor rather than from this
                            // adapter.
                            MusicServiceConnector.service.
                                    playCursor(
                                            cursor,
                                            adapterPosition,
                                            listType,
                                            playlistId,
                                            true);
                            // CLEAR_TOP with NEW_TASK brings back an existing MainActivity in the
                            // task if there is one. The extras tell it a song was just started and
                            // at which index, and this activity then finishes.
                            Intent mainActivity = new Intent(activity, MainActivity.class);
                            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainActivity.putExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", true);
                            mainActivity.putExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", adapterPosition);
                            activity.startActivity(mainActivity);
                            activity.finish();
                        }
                    });
                    if (fab != null) {
                        // Reattached on every row bind, and every copy does the same thing, so it
                        // does not matter which row set it last. It stays unset until at least one
                        // song row binds, for example when the cursor is empty.
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MusicServiceConnector.service.
                                        playCursor(
                                                cursor,
                                                0,
                                                listType,
                                                playlistId,
                                                true);
                                Intent mainActivity = new Intent(activity, MainActivity.class);
                                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mainActivity.putExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", true);
                                mainActivity.putExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", 0);
                                activity.startActivity(mainActivity);
                                activity.finish();
                            }
                        });
                    }
                    // A long press and the more-options button open the same popup for this row.
                    viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showPopupMenu(viewHolder, songId, listType);
                            return true;
                        }
                    });
                    viewHolder.moreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopupMenu(viewHolder, songId, listType);
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View row;
        // Any view type other than TYPE_ITEM gets the header layout.
        if (viewType == TYPE_ITEM) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_listview, parent, false);
            holder = new SongViewHolder(row);
        } else {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_recyclerview, parent, false);
            holder = new HeaderViewHolder(row);
        }
        return holder;
    }
}
