/*
 * Shows the playback service's queue as rows, resolving each id to a Song through MusicProvider at
 * bind time. The current row shows a moving equalizer while playing, or a play icon while paused.
 * The queue array is only ever taken from the service (in setQueue and moveItem), and clicks go
 * back to it through playAt. MusicServiceConnector.service must therefore be set before the
 * adapter is built. setPlaying and setQueue change state and request rebinds, and the mark follows
 * on the next bind.
 */
package com.valnetra.musicplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.CommonUtils;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.ui.EqualizerView;

public class QueueAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean isPlaying = false;
    private long[] queueIds;
    private long currentPosition;

    public QueueAdapter(Context context) {
        this.context = context;
        setQueue(0L);
    }

    static class QueueViewHolder extends RecyclerView.ViewHolder {

        View root;
        ImageView icon;
        TextView title;
        TextView duration;
        TextView author;
        EqualizerView equalizer;

        QueueViewHolder(View row) {
            super(row);
            root = row;
            icon = (ImageView) row.findViewById(R.id.icon);
            title = (TextView) row.findViewById(R.id.name);
            duration = (TextView) row.findViewById(R.id.duration);
            author = (TextView) row.findViewById(R.id.author);
            equalizer = (EqualizerView) row.findViewById(R.id.vumeter);
            // Configured once per holder at creation, so every recycled row keeps the same
            // animation duration.
            equalizer.setAnimationDuration(4000);
        }
    }

    public QueueViewHolder createHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_queue, parent, false);
        return new QueueViewHolder(row);
    }

    /**
     * Takes the reordered queue back from the service so ids match the new order before the move
     * is animated. The current mark follows the current song, as the service's index does.
     */
    public void moveItem(int from, int to) {
        queueIds = MusicServiceConnector.service.moveQueueItem(from, to);
        // For example, with the current song at 2, moveItem(2, 5) marks row 5 as current.
        if (currentPosition == from) {
            currentPosition = to;
        } else if (currentPosition == to) {
            currentPosition = from;
        }
        // Signals a single move so the list animates it instead of rebinding every row.
        notifyItemMoved(from, to);
    }

    /**
     * currentPosition is compared with adapter positions when binding, so it acts as a queue index.
     */
    public void setQueue(long currentPosition) {

        queueIds = MusicServiceConnector.service.getQueue();
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    public void bindHolder(final QueueViewHolder holder, int position) {

        // Looked up on each bind from the id at this position; a null song leaves the row's text
        // and click listener as they were last bound.
        Song song = MusicProvider.getSong(context, queueIds[position]);
        if (currentPosition == holder.getAdapterPosition()) {
            if (isPlaying) {
                holder.icon.setVisibility(View.GONE);
                holder.equalizer.setVisibility(View.VISIBLE);
                holder.equalizer.animateBars();
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.equalizer.setVisibility(View.GONE);
                Picasso.with(context).
                        load(R.drawable.ic_play_arrow_black).
                        into(holder.icon);
            }

        } else {
            // Non-current rows stop any running bars, since a recycled holder may have been the
            // current row before.
            holder.equalizer.stopBars();
            holder.equalizer.setVisibility(View.GONE);
            // Loading a transparent drawable blanks any play icon a recycled row may still show.
            Picasso.with(context).
                    load(android.R.drawable.screen_background_light_transparent).
                    into(holder.icon);
        }
        if (song != null) {
            if (!TextUtils.isEmpty(song.title))
                holder.title.setText(song.title);
            // Only positive durations are formatted and shown.
            if(song.duration > 0)
            holder.duration.setText(CommonUtils.formatDuration(song.duration));
            if (!TextUtils.isEmpty(song.artist))
                holder.author.setText(song.artist);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects moves made since binding;
                    // tapping the current row does nothing.
                    if(holder.getAdapterPosition() != currentPosition)
                        MusicServiceConnector.service.playAt(holder.getAdapterPosition());
                }
            });
        }
    }

    public void setPlaying(boolean playing, int position) {

        isPlaying = playing;
        // A position of -1 rebinds every row. Any other value rebinds only that row, so rows not
        // named keep their old look until something rebinds them.
        if (position == -1)
            notifyDataSetChanged();
        else
            notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return queueIds == null ? 0 : queueIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((QueueViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
