/*
 * An injectable helper that starts PublicProfileActivity for a user. A null user does nothing, so
 * callers can pass a user that may be missing without checking it first.
 */
package com.sydato.attendees.publicprofile;

import android.content.Context;

import com.sydato.models.User;

import javax.inject.Inject;

/**
 * Opens a user's public profile.
 */
public class PublicProfileLauncher {

    @Inject
    public PublicProfileLauncher() {
    }

    public void start(Context context, User user) {
        if (user != null) {
            context.startActivity(PublicProfileActivity.getIntent(context, user));
        }
    }

    /**
     * A tap on a user somewhere in a list.
     */
    public interface OnUserClickedCallback {
        void onUserClicked(User user);
    }
}
