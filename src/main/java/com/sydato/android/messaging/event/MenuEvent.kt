package com.sydato.android.messaging.event

import com.sydato.util.eventbus.Event

/** Asks the guide's screen to close its menu drawer. */
class MenuEvent : Event()
