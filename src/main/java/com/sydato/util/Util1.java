package com.sydato.util;

import android.content.pm.ActivityInfo;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Small helpers shared by activities and fragments. */
public final class Util1 {

    private Util1() {
    }

    /** Keeps the activity in the orientation it has now. */
    public static void lockActivityOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Puts the activity's intent extras into the fragment's arguments, keeping those it has. */
    public static void transferExtras(Activity activity, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        Bundle extras = activity.getIntent().getExtras();
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        if (extras != null) {
            arguments.putAll(extras);
        }
        fragment.setArguments(arguments);
    }
}
