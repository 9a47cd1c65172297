/*
 * Defers work until a view has been laid out, using one-shot listeners that unregister themselves
 * before they run the block.
 */
package com.sydato.ui.util

import android.view.View
import android.view.ViewTreeObserver

object LayoutUtil {

    /** Runs [block] once, after the view's next layout pass. */
    @JvmStatic
    fun afterLayout(view: View, block: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener before running the block keeps it to one call, even if the
                // block triggers another layout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        })
    }

    /** Runs [block] once the view is attached and laid out: now if it already is. */
    @JvmStatic
    fun afterLayoutAttached(view: View, block: () -> Unit) {
        if (view.isAttachedToWindow && view.isLaidOut) {
            block()
            return
        }
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // A layout pass while the view is detached leaves the listener in place, so the
                // block waits for a layout that happens while attached.
                if (v.isAttachedToWindow) {
                    v.removeOnLayoutChangeListener(this)
                    block()
                }
            }
        })
    }
}
