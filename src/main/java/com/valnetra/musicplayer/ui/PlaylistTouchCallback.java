package com.valnetra.musicplayer.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.valnetra.musicplayer.adapters.QueueAdapter;
import com.valnetra.musicplayer.services.MusicServiceConnector;

/**
 * The queue list of the player screen: shows the service's queue with a QueueAdapter, marks the
 * current row, and lets a row be dragged up or down to reorder the queue.
 */
public class PlaylistTouchCallback extends ItemTouchHelper.SimpleCallback {

    private QueueAdapter adapter;

    public PlaylistTouchCallback(RecyclerView recyclerView, Context context) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        adapter = new QueueAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Reloads the queue from the service and marks the row at this position as the current one.
     */
    public void setQueue(int position) {
        adapter.setQueue(position);
    }

    /**
     * Redraws the current row as playing (level bars) or paused (play icon).
     */
    public void updateItem(int position, boolean playing) {
        adapter.setPlaying(playing, position);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The drag has ended: the service tells its listeners where the current song now is, so
        // the queue marks it and the pager shows the new order.
        MusicServiceConnector.service.refreshState();
    }
}
