package com.sydato.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class Util1 {

    /** Keeps the activity in the orientation it has now. */
    public static void lockActivityOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
