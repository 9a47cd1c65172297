package com.sydato.android.schedule.event

import com.sydato.util.eventbus.Event
import org.joda.time.LocalDate

/** A day was chosen in the schedule's date picker. */
class DaySelectedEvent(val day: LocalDate) : Event()
