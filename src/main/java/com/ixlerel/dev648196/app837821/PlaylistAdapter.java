/*
 * Binds rows for a RecyclerView from a playlist that may be null or swapped later through
 * setPlaylist, which rebinds every row. Each holder inflates the given row layout, and binding
 * fills its title and background. The holder registers itself for taps and context-menu creation.
 * It forwards both to the two listeners with its current adapter position, so the listeners
 * resolve the track through getItem.
 */
package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist, one row per track with its title and the current track marked. A tap on a row
 * goes to OnTrackClickListener, and a long press opens the context menu that
 * OnTrackContextMenuListener fills, with the row's index.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {

    public interface OnTrackClickListener {
        void onTrackClick(int index);
    }

    public interface OnTrackContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int index);
    }

    private final OnTrackClickListener clickListener;
    private final OnTrackContextMenuListener menuListener;
    private final int rowLayoutRes;
    private final int currentColor;
    /**
     * Not final, and may be null. Then the list shows no rows and getItem returns null.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnTrackClickListener clickListener,
                           OnTrackContextMenuListener menuListener, Playlist playlist, int rowLayoutRes) {
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
        // The highlight colour is resolved once, so a later theme change does not reach existing
        // adapters.
        currentColor = ContextCompat.getColor(context, R.color.current_track);
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Everything is rebound, because both the rows and the current index may differ in the new
        // playlist.
        notifyDataSetChanged();
    }

    /** The track at a row, null for a row the list does not hold. */
    public AudioItem getItem(int index) {
        return playlist != null ? playlist.getItem(index) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        // A missing item clears the text, so a recycled row does not keep an old title.
        holder.title.setText(item != null ? item.title : null);
        // Set on every bind because views are recycled: a row that once held the current track
        // would otherwise stay highlighted.
        holder.itemView.setBackgroundColor(position == playlist.getCurrentIndex() ? currentColor : Color.TRANSPARENT);
    }

    class TrackHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;

        TrackHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(this);
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reflects pending changes and can be RecyclerView.NO_POSITION (-1)
            // while the row is being removed.
            clickListener.onTrackClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            menuListener.onCreateTrackContextMenu(menu, getAdapterPosition());
        }
    }
}
