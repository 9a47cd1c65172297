/*
 * Starts GONE and follows DimOverlayEvents on the default event bus, showing itself when dim is
 * true and hiding when it is false. A tap posts an OverlayClickEvent. It is subscribed only while
 * attached to a window, so events posted while it is detached are missed.
 */
package com.sydato.ui.component.dimoverlay

import android.content.Context
import android.util.AttributeSet
import android.view.View
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The screen's dim layer: shown while a DimOverlayEvent asks for it; a tap on it posts OverlayClickEvent. */
class DimOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    init {
        visibility = GONE
        setOnClickListener { OverlayClickEvent().post() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DimOverlayEvent) {
        visibility = if (event.dim) VISIBLE else GONE
    }
}
