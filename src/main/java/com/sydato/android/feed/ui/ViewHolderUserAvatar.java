/*
 * Binds one entry of the likers row: either a real user's avatar thumbnail or, for a user built by
 * numberedAvatar, a count label in place of the picture. A numbered avatar is marked only by a
 * legacy id beginning with "+". isNumberedAvatar is the single test both sides rely on, so a real
 * user's legacy id must not start with "+".
 */
package com.sydato.android.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.models.User;
import com.sydato.ui.util.ActionBarUtil;

/**
 * One avatar of a row of likers. The last of a full row can be a numbered avatar ("+N") that
 * stands for the likers who don't fit: a user whose legacy id is "+N".
 */
public class ViewHolderUserAvatar extends RecyclerView.ViewHolder {
    private static final String NUMBERED_PREFIX = "+";

    public ViewHolderUserAvatar(View itemView) {
        super(itemView);
    }

    public static boolean isNumberedAvatar(String legacyUserId) {
        return legacyUserId != null && legacyUserId.startsWith(NUMBERED_PREFIX);
    }

    /** The stand-in for that many more likers. */
    static User numberedAvatar(int more) {
        User user = new User();
        // Example: 5 more likers give the legacy id "+5", which bind shows as is.
        user.setLegacyUserId(NUMBERED_PREFIX + more);
        return user;
    }

    void bind(User user) {
        ImageView avatar = itemView.findViewById(R.id.userAvatar);
        TextView count = itemView.findViewById(R.id.userAvatarCount);
        if (isNumberedAvatar(user.getLegacyUserId())) {
            // INVISIBLE rather than GONE keeps the picture's space in the layout.
            avatar.setVisibility(View.INVISIBLE);
            count.setVisibility(View.VISIBLE);
            count.setText(user.getLegacyUserId());
        } else {
            // Both visibilities are set on every bind, since a recycled holder may last have shown
            // a count.
            count.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            ActionBarUtil.setAvatarThumbnail(itemView.getContext(), avatar, user.getAvatar(), user.getFirstName(), true);
        }
    }
}
