package com.sydato.android.app.activity.guide.details.session

import com.sydato.util.eventbus.Event

/** The user's schedule changed (a meeting invitation was answered). */
class MyScheduleUpdateEvent : Event()
