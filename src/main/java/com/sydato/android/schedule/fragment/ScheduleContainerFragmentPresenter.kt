/*
 * Makes two choices from the schedule's days, used once in the container's init: which mode the
 * date picker uses, and which day shows first.
 */
package com.sydato.android.schedule.fragment

import com.sydato.android.schedule.picker.ui.SchedulePickerView
import org.joda.time.LocalDate

/** Chooses how the schedule's date picker shows the schedule's days. */
class ScheduleContainerFragmentPresenter {

    /** One day gets the single-day header, up to SHORT_PICKER_MAX days get tabs, more get the week strip with its month grid. */
    fun pickerMode(allDates: List<LocalDate>): SchedulePickerView.Mode = when {
        allDates.size <= 1 -> SchedulePickerView.Mode.SINGLE_DAY
        // With 7 days the picker uses SHORT; with 8 it uses WEEK_HANDLE.
        allDates.size <= SHORT_PICKER_MAX -> SchedulePickerView.Mode.SHORT
        else -> SchedulePickerView.Mode.WEEK_HANDLE
    }

    /** Today when the schedule has it, else the first day that has sessions, else the first day. */
    fun initialDate(enabledDates: List<LocalDate>, allDates: List<LocalDate>): LocalDate? {
        val today = LocalDate.now()
        return when {
            allDates.contains(today) -> today
            // enabledDates keeps allDates' order, so its first entry is the earliest day with
            // sessions.
            enabledDates.isNotEmpty() -> enabledDates[0]
            else -> allDates.firstOrNull()
        }
    }

    companion object {
        const val SHORT_PICKER_MAX = 7
    }
}
