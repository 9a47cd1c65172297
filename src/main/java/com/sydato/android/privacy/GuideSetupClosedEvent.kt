package com.sydato.android.privacy

import com.sydato.util.eventbus.Event

/** Posted when the guide's setup screen closes. */
class GuideSetupClosedEvent : Event()
