/*
 * An abstract RecyclerView adapter that keeps its rows in one mutable list and pairs each change
 * to that list with the matching RecyclerView notification, so subclasses only create and bind
 * views. getAllItems returns the live list, not a copy, so a caller that edits it directly must
 * notify the adapter itself.
 */
package com.sydato.attendees;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of user rows and the rows around them.
 */
public abstract class UserRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<T> items = new ArrayList<>();

    public List<T> getAllItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the rows; null leaves the list empty.
     */
    public void setAllItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems, int position) {
        items.addAll(position, newItems);
        notifyItemRangeInserted(position, newItems.size());
    }

    public void removeItemsInRange(int start, int count) {
        // subList(start, start + count).clear() removes indices start through start + count - 1 in
        // place. For example, start 2 with count 3 removes indices 2, 3 and 4. A range past the
        // end throws before any notification is sent.
        items.subList(start, start + count).clear();
        notifyItemRangeRemoved(start, count);
    }
}
