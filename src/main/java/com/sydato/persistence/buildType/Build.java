package com.sydato.persistence.buildType;

import android.content.Context;

import com.sydato.android.R;

/**
 * The app's build type, read from its resources: {@code R.string.build_type} is "normal" (the
 * multi-guide app with spaces), "enterprise" or "standalone" (one guide), and
 * {@code R.bool.login_enabled} says whether users can sign in.
 */
public class Build {

    private static String type(Context context) {
        return context.getString(R.string.build_type);
    }

    public static boolean isNormal(Context context) {
        return "normal".equals(type(context));
    }

    public static boolean isEnterprise(Context context) {
        return "enterprise".equals(type(context));
    }

    public static boolean isStandalone(Context context) {
        return "standalone".equals(type(context));
    }

    public static boolean isLoginEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.login_enabled);
    }
}
