package com.sydato.util;

import android.app.Activity;

import com.sydato.android.home.HomeActivity;

public class SpaceLaunchUtil {

    /**
     * A screen that a deep link opened has no home screen below it: leaving it opens the space's
     * home screen.
     */
    public static void launchSpaceIfNeeded(Activity activity, String spaceUid, boolean launchedFromDeepLink) {
        if (launchedFromDeepLink) {
            activity.startActivity(HomeActivity.makeIntent(activity, spaceUid, null));
        }
    }
}
