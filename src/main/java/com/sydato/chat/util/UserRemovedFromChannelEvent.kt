package com.sydato.chat.util

import com.sydato.util.eventbus.Event

/** The signed-in user was removed from a channel. */
class UserRemovedFromChannelEvent(val channelSid: String) : Event()
