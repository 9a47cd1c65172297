/*
 * Shows one short toast after the meeting form is saved, choosing among created, created with
 * invitations sent, and updated through the compare helpers.
 */
package com.sydato.android.schedule.adhoc.util

import android.content.Context
import android.widget.Toast
import com.sydato.android.R
import com.sydato.persistence.AdHocScheduleItem

/**
 * Tells the user what saving the form did.
 */
object AdHocScheduleItemToastUtil {

    fun postToast(context: Context, old: AdHocScheduleItem?, new: AdHocScheduleItem, guests: LongArray) {
        val message = when {
            AdHocScheduleItemCompareUtil.isCreatingNewScheduleItem(old) ->
                if (guests.isEmpty()) R.string.ADHOC_EVENT_CREATED else R.string.ADHOC_EVENT_CREATED_INVITES_SENT
            // old is non-null here because the first branch takes null. An edit that changed
            // nothing returns early and shows no toast.
            AdHocScheduleItemCompareUtil.haveAdHocScheduleItemsChanged(old!!, new, guests) -> R.string.ADHOC_EVENT_UPDATED
            else -> return
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
