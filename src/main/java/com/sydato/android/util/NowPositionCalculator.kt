/*
 * Compares each row's end, or its start when it has no end, with the current clock time.
 */
package com.sydato.android.util

import com.sydato.android.model.ScheduleRowData
import java.util.Date
import org.joda.time.DateTimeZone

/** Finds the row of a day's list that is on now: the first that has not yet ended, or -1. */
class NowPositionCalculator(private val rowData: List<ScheduleRowData>, private val dateTimeZone: DateTimeZone) {

    fun calculate(): Int {
        val now = Date()
        // A row ending exactly now doesn't count, since after() is strict.
        return rowData.indexOfFirst { row -> (row.endDate ?: row.startDate).after(now) }
    }
}
