package com.sydato.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Small helpers shared by activities and fragments. */
public final class Util1 {

    private Util1() {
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
