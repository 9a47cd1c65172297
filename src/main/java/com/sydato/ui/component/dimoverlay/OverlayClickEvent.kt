package com.sydato.ui.component.dimoverlay

import com.sydato.util.eventbus.Event

/** The user tapped the dimmed screen. */
class OverlayClickEvent : Event()
