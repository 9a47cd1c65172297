package com.sydato.android.schedule.util

import android.content.Context
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.AdHocScheduleItemDao
import com.sydato.persistence.SchedulePersistence

object ScheduleUtilKotlin {

    /** The stored personal meeting with this id in this guide, or null. */
    fun getAdHocScheduleItem(context: Context, guideId: Long, eventId: Long): AdHocScheduleItem? {
        return SchedulePersistence.getSession(context).adHocScheduleItemDao.queryBuilder()
            .where(
                AdHocScheduleItemDao.Properties.Id.eq(eventId),
                AdHocScheduleItemDao.Properties.GuideId.eq(guideId)
            )
            .unique()
    }
}
