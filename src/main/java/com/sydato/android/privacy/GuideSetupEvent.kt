package com.sydato.android.privacy

import com.sydato.util.eventbus.Event

/** Asks the open guide's screen to start the guide's setup (privacy consent) for this attendee. */
class GuideSetupEvent(val attendeeId: Long, val accountId: Long) : Event()
