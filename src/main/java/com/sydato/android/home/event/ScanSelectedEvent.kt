package com.sydato.android.home.event

import com.sydato.util.eventbus.Event

/** The user chose to scan a code on the Find guides page. */
class ScanSelectedEvent : Event()
