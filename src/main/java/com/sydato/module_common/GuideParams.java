/*
 * Packs a guide id, and optionally a space uid, into a Bundle and reads them back. toBundle and
 * setAsExtras write the two keys, and the Bundle constructor reads them, using -1 for no guide.
 * getGuide looks the id up among the guides GuideSet has downloaded.
 */
package com.sydato.module_common;

import android.content.Intent;
import android.os.Bundle;

import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;

/**
 * Which guide (and space) a guide screen shows. Travels as intent extras or saved state.
 */
public class GuideParams {

    private static final String GUIDE_ID_KEY = "guideId";
    private static final String SPACE_UID_KEY = "spaceUid";

    private final long guideId;
    private final String spaceUid;

    public GuideParams(long guideId) {
        this(null, guideId);
    }

    /**
     * An int id from outside is widened to long here; a long id can only come through the
     * constructor without a space.
     */
    public GuideParams(String spaceUid, int guideId) {
        this(spaceUid, (long) guideId);
    }

    private GuideParams(String spaceUid, long guideId) {
        this.spaceUid = spaceUid;
        this.guideId = guideId;
    }

    public GuideParams(Bundle bundle) {
        // A null bundle, or one without the guide key, gives guideId -1, which getGuide treats as
        // no guide. A missing space key gives null.
        this(bundle == null ? null : bundle.getString(SPACE_UID_KEY),
                bundle == null ? -1L : bundle.getLong(GUIDE_ID_KEY, -1L));
    }

    public static boolean containsGuide(Bundle bundle) {
        // Checks only the guide key, so a bundle holding just a space uid does not count.
        return bundle != null && bundle.containsKey(GUIDE_ID_KEY);
    }

    public void setAsExtras(Intent intent) {
        intent.putExtras(toBundle());
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(GUIDE_ID_KEY, guideId);
        // spaceUid is left out when null, so reading the bundle back gives null again.
        if (spaceUid != null) {
            bundle.putString(SPACE_UID_KEY, spaceUid);
        }
        return bundle;
    }

    public long getGuideId() {
        return guideId;
    }

    public String getSpaceUid() {
        return spaceUid;
    }

    /** The downloaded guide with this id, or null when none is downloaded. */
    public Guide getGuide() {
        // Negative ids, such as the -1 from an empty bundle, skip the lookup; other ids are
        // narrowed to int for it.
        return guideId < 0 ? null : GuideSet.get().getDownloadedWithId((int) guideId);
    }
}
