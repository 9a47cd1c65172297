package com.sydato.attendees.suggestedconnections

import com.sydato.models.User
import com.sydato.util.eventbus.Event

/**
 * The user asked not to be suggested this person again.
 */
class RemoveSuggestedConnectionEvent(val user: User) : Event()
