package com.sydato.android.app.activity.guide.details.session

import com.sydato.util.eventbus.Event

/** Posted while the guide's screen waits on work that back must not interrupt. */
class LoadingEvent(val isLoading: Boolean) : Event()
