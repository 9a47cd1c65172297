/*
 * Switches the current space and starts the home screen when a deep-linked screen is the root of
 * its task, and does nothing otherwise.
 */
package com.sydato.util;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.home.HomeActivity;
import com.sydato.persistence.spaces.SpacesManager;

/** Leaves a screen opened from a deep link on the home screen of its space, not outside the app. */
public final class SpaceLaunchUtil {

    private SpaceLaunchUtil() {
    }

    public static void launchSpaceIfNeeded(Activity activity, String spaceUid, boolean launchedFromDeepLink) {
        if (launchedFromDeepLink && activity.isTaskRoot()) {
            // The space is set before HomeActivity starts, so it is current when that screen
            // opens.
            SpacesManager.get().setCurrentSpace(spaceUid);
            activity.startActivity(new Intent(activity, HomeActivity.class));
        }
    }
}
