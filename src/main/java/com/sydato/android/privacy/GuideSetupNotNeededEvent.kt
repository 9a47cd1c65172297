package com.sydato.android.privacy

import com.sydato.util.eventbus.Event

/**
 * Posted (sticky) once the attendee's registration in the open guide is settled without a setup
 * screen; carries the attendee's ids when the user is an attendee.
 */
class GuideSetupNotNeededEvent(val attendeeId: Long?, val accountId: Long?) : Event()
