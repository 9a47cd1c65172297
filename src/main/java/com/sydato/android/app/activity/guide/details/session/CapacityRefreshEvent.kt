package com.sydato.android.app.activity.guide.details.session

import com.sydato.persistence.guide.GuideEvent
import com.sydato.util.eventbus.Event

/** A session's registration capacity changed; lists showing it redraw its row. */
class CapacityRefreshEvent(val guideEvent: GuideEvent) : Event()
