/*
 * A multi-type adapter whose view type for each item is the index of the first registered Delegate
 * that handles it. Creating and binding a row both go to that same delegate by index. Like
 * BindableAdapter, it owns its item list and pairs each mutation with a notification, but it never
 * diffs.
 */
package com.sydato.bindableadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list adapter whose rows are made by the {@link Delegate} that handles each item's type. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DelegateAdapter<T> extends RecyclerView.Adapter<BindableViewHolder> {

    private final List<Delegate> delegates;
    private final List<T> items = new ArrayList<>();

    @SafeVarargs
    public DelegateAdapter(Delegate<? extends T, ?>... delegates) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and registerDelegate must
        // be able to add to it.
        this.delegates = new ArrayList<>(Arrays.asList(delegates));
    }

    // Appends to the end, so earlier delegates keep winning for items they handle and existing
    // view type indices stay valid.
    public void registerDelegate(Delegate<? extends T, ?> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        // A linear scan on every call; for example, with delegates [A, B] and an item both handle,
        // the type is 0.
        T item = items.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).handles(item)) {
                return i;
            }
        }
        // An item that no delegate handles throws here, when its row is laid out, not when it is
        // added.
        throw new IllegalArgumentException("No delegate for " + item);
    }

    @NonNull
    @Override
    public BindableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index into delegates, as produced by getItemViewType.
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder holder, int position) {
        // The view type is computed again rather than read from the holder; it matches because it
        // is derived the same way from the same item.
        delegates.get(getItemViewType(position)).onBindViewHolder(holder, items.get(position), position, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void addItems(List<? extends T> newItems) {
        // The start is the old size, so appended rows are reported at the end.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void addItems(int index, List<? extends T> newItems) {
        items.addAll(index, newItems);
        notifyItemRangeInserted(index, newItems.size());
    }

    public void replaceItemAt(int index, T item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    public void removeItemAt(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index != -1) {
            // Goes through removeItemAt, so exactly one removal notification is sent.
            removeItemAt(index);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
