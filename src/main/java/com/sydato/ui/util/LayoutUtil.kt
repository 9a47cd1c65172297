package com.sydato.ui.util

import android.view.View
import android.view.ViewTreeObserver

object LayoutUtil {

    /** Runs [block] once, after the view's next layout pass. */
    @JvmStatic
    fun afterLayout(view: View, block: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        })
    }
}
