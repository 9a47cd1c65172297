/*
 * Decides whether the meeting form is making a new personal meeting or editing a stored one, and
 * whether saving the form would change anything. The toast code uses both answers to choose its
 * message.
 */
package com.sydato.android.schedule.adhoc.util

import com.sydato.persistence.AdHocScheduleItem
import org.greenrobot.greendao.DaoException

/**
 * Tells a new personal meeting from an edited one, and whether the form changed it.
 */
object AdHocScheduleItemCompareUtil {

    /** True for no item, and for the form's baseline of a new meeting (id unset or -1). */
    fun isCreatingNewScheduleItem(item: AdHocScheduleItem?): Boolean {
        return item?.id == null || item.id == -1L
    }

    /**
     * True when any edited field differs, or when the guest ids differ as sets. Order and repeats
     * are ignored, so stored guests 3 and 4 against the form's 4, 3, 3 count as unchanged. Dates
     * compare by equals.
     */
    fun haveAdHocScheduleItemsChanged(old: AdHocScheduleItem, new: AdHocScheduleItem, guests: LongArray): Boolean {
        return old.title != new.title ||
                old.description != new.description ||
                old.allDay != new.allDay ||
                old.startTime != new.startTime ||
                old.endTime != new.endTime ||
                old.reminderMinutesBefore != new.reminderMinutesBefore ||
                old.externalLink != new.externalLink ||
                old.locationName != new.locationName ||
                old.locationDescription != new.locationDescription ||
                guestIds(old) != guests.toSet()
    }

    private fun guestIds(item: AdHocScheduleItem): Set<Long> {
        return try {
            item.guestList.map { it.guestId }.toSet()
        } catch (e: DaoException) {
            // The baseline of a new meeting is not stored, so it has no guests yet.
            emptySet()
        }
    }
}
