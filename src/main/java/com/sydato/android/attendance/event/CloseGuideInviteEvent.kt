package com.sydato.android.attendance.event

import com.sydato.util.eventbus.Event

/** The user closed an invite-only guide's gate. */
class CloseGuideInviteEvent : Event()
