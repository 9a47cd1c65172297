package com.sydato.android.home.event

import com.sydato.util.eventbus.Event

/** The Find guides page's scanner is to close. */
class ScanEndedEvent : Event()
