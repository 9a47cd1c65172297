package com.sydato.persistence.guide;

import android.content.Context;

import com.sydato.persistence.guideset.guide.Guide;

import java.util.ArrayList;
import java.util.List;

/** Looks things up in a guide's database. */
public final class GuideUtil {

    private GuideUtil() {
    }

    /** The guide's menu items meant for {@code purpose}, in menu order; empty without a guide. */
    public static List<GuideMenuItem> getMenuItemsWithPurpose(Context context, Guide guide, String purpose) {
        if (guide == null) {
            return new ArrayList<>();
        }
        return guide.getDatabase(context).getSession().getGuideMenuItemDao().queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq(purpose))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list();
    }
}
