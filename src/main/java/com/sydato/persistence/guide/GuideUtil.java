/*
 * Offers two helpers over a guide's data. The first remembers the last-opened guide of each space
 * in a private shared preferences file keyed by space uid. The second queries a guide's menu items
 * by purpose. getLastOpenedGuide resolves the stored id through GuideSet, so it only answers for
 * guides that are still downloaded.
 */
package com.sydato.persistence.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.home.HomeGuide;

import java.util.ArrayList;
import java.util.List;

/** Looks things up in a guide's database. */
public final class GuideUtil {

    private GuideUtil() {
    }

    private static final String LAST_OPENED_PREFS = "lastOpenedGuides";

    /** Remembers the guide as the one last opened in the space. */
    public static void setLastOpenedGuide(String spaceUid, int guideId) {
        // apply writes to disk in the background, but the in-memory preferences hold the new id at
        // once.
        prefs().edit().putInt(spaceUid, guideId).apply();
    }

    /** The downloaded guide last opened in the space, or null. */
    public static HomeGuide getLastOpenedGuide(String spaceUid) {
        // -1 means no id is stored; any stored id below 0 is treated the same way.
        int guideId = prefs().getInt(spaceUid, -1);
        // A guide removed after it was remembered yields null here. The stale id is ignored but
        // not cleared.
        Guide guide = guideId < 0 ? null : GuideSet.get().getDownloadedWithId(guideId);
        return guide == null ? null : HomeGuide.of(guide);
    }

    private static SharedPreferences prefs() {
        return BaseGuidebookApplication.INSTANCE.getSharedPreferences(LAST_OPENED_PREFS, Context.MODE_PRIVATE);
    }

    /** The guide's menu items meant for {@code purpose}, in menu order; empty without a guide. */
    public static List<GuideMenuItem> getMenuItemsWithPurpose(Context context, Guide guide, String purpose) {
        if (guide == null) {
            return new ArrayList<>();
        }
        // If the guide has no database yet, getDatabase creates an empty one with all tables, so
        // an unfilled guide gives an empty list.
        return guide.getDatabase(context).getSession().getGuideMenuItemDao().queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq(purpose))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list();
    }
}
