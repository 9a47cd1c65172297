/*
 * Answers which kind of build this is from a fixed type constant, NORMAL here. isNormal is
 * therefore always true and the other two checks always false. The Context arguments are not read
 * by these checks or by isLoginEnabled. The two string helpers read app resources.
 */
package com.sydato.persistence.buildType;

import android.content.Context;

import com.sydato.android.R;

/**
 * The kind of app this build is: the normal multi-guide app (this build), an enterprise app, or a
 * standalone app that holds one guide.
 */
public class Build {

    public static final String NORMAL = "normal";
    public static final String ENTERPRISE = "enterprise";
    public static final String STANDALONE = "standalone";

    /**
     * The only value the three type checks compare against.
     */
    private static final String TYPE = NORMAL;

    public static boolean isNormal(Context context) {
        return NORMAL.equals(TYPE);
    }

    public static boolean isEnterprise(Context context) {
        return ENTERPRISE.equals(TYPE);
    }

    public static boolean isStandalone(Context context) {
        return STANDALONE.equals(TYPE);
    }

    /** Every build lets people sign in. */
    public static boolean isLoginEnabled(Context context) {
        return true;
    }

    public static String getAppNameInSentence(Context context) {
        return context.getString(R.string.application_name);
    }

    public static String getStringModNotSupported(Context context) {
        return context.getString(R.string.UNSUPPORTED_FEATURE);
    }
}
