package com.sydato.android.schedule.picker.util

import org.joda.time.LocalDate

/** The days from start to end, both included. */
data class LocalDateRange(val start: LocalDate, val end: LocalDate)
