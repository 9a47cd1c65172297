package com.sydato.android.schedule.adhoc

import com.sydato.util.eventbus.Event

/**
 * Posted (sticky) after a personal meeting was changed and stored, so that screens showing it
 * reload the item with this id.
 */
class AdHocSessionUpdatedEvent(val id: Long) : Event()
