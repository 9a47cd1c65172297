package com.sydato.attendees.suggestedconnections

import com.sydato.util.eventbus.Event

/**
 * The suggestions carousel has nothing left to show.
 */
class HideSuggestedConnectionViewEvent : Event()
