package com.sydato.ui.component.dimoverlay

import com.sydato.util.eventbus.Event

/** Dims (or undims) the screen under a floating menu. */
class DimOverlayEvent(val dim: Boolean) : Event()
