/*
 * Keeps every liker in users and, in shown, only what fits in one row of the given pixel width;
 * the RecyclerView binds only shown. Each change (set, add, remove) takes the current list width,
 * recomputes shown through fit, then redraws the whole row. A row too short for everyone ends in a
 * numbered avatar from ViewHolderUserAvatar that counts the rest.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of likers' avatars that fits the list's width: when they don't all fit, the last avatar
 * shown is a numbered one for the rest.
 */
public class UserAvatarRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolderUserAvatar> {
    private final View.OnClickListener onClickListener;
    private final int avatarWidth;
    private final List<User> users = new ArrayList<>();
    /**
     * Derived from users by fit; positions given to getItem and onBindViewHolder refer to this
     * list, and getItem returns null outside it.
     */
    private final List<User> shown = new ArrayList<>();

    public UserAvatarRecyclerViewAdapter(Context context, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.user_avatar_width);
    }

    public User getItem(int position) {
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    public void set(List<User> newUsers, int listWidthPx) {
        users.clear();
        users.addAll(newUsers);
        fit(listWidthPx);
    }

    public void add(User user, int listWidthPx, int position) {
        // A position past the end is clamped, so the user is appended.
        users.add(Math.min(position, users.size()), user);
        fit(listWidthPx);
    }

    public void remove(User user, int listWidthPx) {
        users.remove(user);
        fit(listWidthPx);
    }

    private void fit(int listWidthPx) {
        // Slots is how many avatars fit, at least one. Example: a 400 px list with 48 px avatars
        // has 8 slots; 12 users show the first 7 plus "+5", while 8 users show all 8. With one
        // slot and 3 users, only "+3" is shown.
        int slots = Math.max(1, listWidthPx / avatarWidth);
        shown.clear();
        if (users.size() <= slots) {
            shown.addAll(users);
        } else {
            shown.addAll(users.subList(0, slots - 1));
            shown.add(ViewHolderUserAvatar.numberedAvatar(users.size() - (slots - 1)));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public ViewHolderUserAvatar onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_avatar, parent, false);
        // Every avatar, numbered or not, shares the one click listener given at construction.
        view.setOnClickListener(onClickListener);
        return new ViewHolderUserAvatar(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderUserAvatar holder, int position) {
        holder.bind(shown.get(position));
    }
}
