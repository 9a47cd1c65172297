/*
 * Replaces only the add animation of the default RecyclerView animator: an added avatar scales
 * from nothing to full size over the add duration, with the supplied interpolator. Moves, removals
 * and changes keep the default behaviour.
 */
package com.sydato.android.feed.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/** Grows a new liker's avatar into the row with the given interpolator; other changes as usual. */
public class UserAvatarWhoLikedAnimator extends DefaultItemAnimator {
    private final Interpolator interpolator;

    public UserAvatarWhoLikedAnimator(Context context, Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Cancels any running animation and starts from zero scale, so the grow always begins from
        // nothing.
        view.animate().cancel();
        view.setScaleX(0f);
        view.setScaleY(0f);
        dispatchAddStarting(holder);
        // The end action reports the add as finished, which the RecyclerView needs to complete its
        // animation run.
        view.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration()).setInterpolator(interpolator)
                .withEndAction(() -> dispatchAddFinished(holder)).start();
        // False because the animation has already started here, so no later pending-animation run
        // is requested for it.
        return false;
    }
}
