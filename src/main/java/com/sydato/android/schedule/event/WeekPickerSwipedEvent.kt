package com.sydato.android.schedule.event

import com.sydato.android.schedule.picker.util.LocalDateRange
import com.sydato.util.eventbus.Event

/** The user swiped the week picker to the week that newRange spans. */
class WeekPickerSwipedEvent(val newRange: LocalDateRange) : Event()
