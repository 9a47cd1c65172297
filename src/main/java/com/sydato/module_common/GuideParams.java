package com.sydato.module_common;

import android.content.Intent;
import android.os.Bundle;

/** The guide that a guide screen shows, handed on in an Intent's extras. */
public class GuideParams {

    private static final String GUIDE_ID_KEY = "guideParams.guideId";

    private final long guideId;

    public GuideParams(long guideId) {
        this.guideId = guideId;
    }

    public GuideParams(Bundle extras) {
        this.guideId = extras != null ? extras.getLong(GUIDE_ID_KEY, -1) : -1;
    }

    public static boolean containsGuide(Bundle extras) {
        return extras != null && extras.containsKey(GUIDE_ID_KEY);
    }

    public long getGuideId() {
        return guideId;
    }

    public void setAsExtras(Intent intent) {
        intent.putExtra(GUIDE_ID_KEY, guideId);
    }
}
