package com.sydato.bindableadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list of objects of several kinds, each shown by the {@link Delegate} that handles it. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DelegateAdapter<T> extends RecyclerView.Adapter<BindableViewHolder> {

    private final List<Delegate<? extends T, ?>> delegates = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    @SafeVarargs
    public DelegateAdapter(Delegate<? extends T, ?>... delegates) {
        this.delegates.addAll(Arrays.asList(delegates));
    }

    public void registerDelegate(Delegate<? extends T, ?> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).handles(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No delegate for " + item.getClass());
    }

    @NonNull
    @Override
    public BindableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder holder, int position) {
        Delegate delegate = delegates.get(getItemViewType(position));
        delegate.onBindViewHolder(holder, items.get(position), position, items.size());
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
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void addItems(List<? extends T> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addItems(int index, List<? extends T> list) {
        items.addAll(index, list);
        notifyItemRangeInserted(index, list.size());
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
            removeItemAt(index);
        }
    }

    public void setItems(List<? extends T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
