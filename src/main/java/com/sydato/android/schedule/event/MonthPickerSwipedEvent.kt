package com.sydato.android.schedule.event

import com.sydato.android.schedule.picker.util.LocalDateRange
import com.sydato.util.eventbus.Event

/** The user swiped the month picker to the month that newRange spans. */
class MonthPickerSwipedEvent(val newRange: LocalDateRange) : Event()
