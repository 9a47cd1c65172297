/*
 * Lets a list adapter sort its rows into groups and supply one header view for each, which the
 * sticky header decoration builds, binds and draws.
 */
package com.sydato.android.schedule.eventlist.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** An adapter whose rows fall into groups, each shown under a header. */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /** Rows with the same id share one header; they must be next to each other. */
    long getHeaderId(int position);

    /**
     * Makes an unbound header holder. The decoration calls it once for each header id and caches
     * the view.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Binds for the row at position, so the header shows that row's group.
     */
    void onBindHeaderViewHolder(VH holder, int position);
}
