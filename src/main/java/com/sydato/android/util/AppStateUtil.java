package com.sydato.android.util;

import android.content.Context;

import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;

/** Keeps the app's state (what is open, who is signed in) as the user moves through it. */
public final class AppStateUtil {

    private AppStateUtil() {
    }

    /** The guide is now the one open. */
    public static void onGuideOpen(Context context, Guide guide) {
        GlobalsUtil.GUIDE = guide;
        GlobalsUtil.GUIDE_ID = guide.getGuideId();
    }
}
