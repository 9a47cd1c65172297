package com.sydato.android.attendance.event

import com.sydato.util.eventbus.Event

/** A magic link was opened whose token the server refused. */
class MagicLinkInvalidEvent : Event()
