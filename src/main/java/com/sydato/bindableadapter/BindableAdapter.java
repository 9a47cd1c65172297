/*
 * A single-layout RecyclerView adapter that inflates the same layout for every row and casts the
 * root view to V, then to Bindable, to bind each item. Its own list is the data source, and each
 * mutation method updates that list and sends the matching notification. setItems computes a
 * DiffUtil diff when a DiffDelegate is set and refreshes everything otherwise.
 */
package com.sydato.bindableadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of objects of one kind, each shown in a row inflated from one layout. */
public class BindableAdapter<T, V extends View> extends RecyclerView.Adapter<BindableViewHolder<T, V>> {

    /** Tells which rows stay the same when the list is replaced, so only changes are redrawn. */
    public interface DiffDelegate<T> {
        boolean areItemsTheSame(T oldItem, T newItem);

        boolean areContentsTheSame(T oldItem, T newItem);
    }

    @LayoutRes
    private final int layout;
    /**
     * Owned by the adapter; getItems hands out copies, so outside edits cannot put the list out of
     * step with the notifications sent.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * Optional; while null, setItems falls back to notifyDataSetChanged.
     */
    private DiffDelegate<T> diffDelegate;

    public BindableAdapter(@LayoutRes int layout) {
        this.layout = layout;
    }

    public DiffDelegate<T> getDiffDelegate() {
        return diffDelegate;
    }

    public void setDiffDelegate(DiffDelegate<T> diffDelegate) {
        this.diffDelegate = diffDelegate;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public BindableViewHolder<T, V> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a V that implements Bindable<T>; the generic cast here is not
        // checked at runtime. Inflating with attachToRoot false leaves attaching the row to the
        // RecyclerView.
        return new BindableViewHolder<>((V) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder<T, V> holder, int position) {
        onBindBindableViewHolder(holder, items.get(position));
    }

    /**
     * Public, so subclasses can bind differently; this default requires the row view to implement
     * Bindable<T>.
     */
    @SuppressWarnings("unchecked")
    public void onBindBindableViewHolder(BindableViewHolder<T, V> bindableViewHolder, T data) {
        ((Bindable<T>) bindableViewHolder.getItemView()).bindObject(data);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    public void addItem(T item) {
        items.add(item);
        // After the add, the new item's index is the size minus one; for example, 4 items become 5
        // and position 4 is reported as inserted.
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List<? extends T> list) {
        // The start is read before adding: with 3 items and 2 added, positions 3 and 4 are
        // reported.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void removeItem(T item) {
        // indexOf compares with equals, so only the first equal item is removed, and an absent
        // item changes nothing.
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setItems(List<? extends T> list) {
        if (diffDelegate == null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
            return;
        }
        // Snapshots of both lists keep the diff callbacks reading stable data while items is
        // replaced below.
        List<T> old = new ArrayList<>(items);
        List<T> fresh = new ArrayList<>(list);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return fresh.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return diffDelegate.areItemsTheSame(old.get(oldPosition), fresh.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return diffDelegate.areContentsTheSame(old.get(oldPosition), fresh.get(newPosition));
            }
        });
        // The backing list is swapped before the updates are dispatched, so any rebind the
        // RecyclerView does as a result reads the new items.
        items.clear();
        items.addAll(fresh);
        diff.dispatchUpdatesTo(this);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
