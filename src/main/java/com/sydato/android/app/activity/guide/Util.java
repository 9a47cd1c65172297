/*
 * A non-instantiable holder for reading a guide screen's numeric intent extras through
 * ActivityUtil.
 */
package com.sydato.android.app.activity.guide;

import android.content.Intent;

import com.sydato.util.ActivityUtil;

/** Reads a guide screen's intent. */
public final class Util {

    private Util() {
    }

    /** A number among the intent's extras (a long, or text as a link's query gives it); -1 when absent. */
    public static long getLong(Intent intent, String key) {
        // An intent without extras passes null on to ActivityUtil.
        return ActivityUtil.getLong(key, intent.getExtras());
    }
}
