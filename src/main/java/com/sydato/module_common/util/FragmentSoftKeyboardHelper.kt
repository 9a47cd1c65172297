/*
 * Registers itself as a global layout listener on the root view as it is built. On each layout it
 * measures how much of the root view's height lies outside the window's visible frame, and calls
 * the listener only when the keyboard state it infers changes.
 */
package com.sydato.module_common.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches a fragment's root view: when the visible part of the window shrinks by more than a
 * quarter of the root's height the keyboard is up, and when it grows back the keyboard is gone.
 */
class FragmentSoftKeyboardHelper(
        private val root: View,
        private val listener: SoftKeyboardHelper.Listener
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Starts false, so a first layout with the keyboard up reports it as deployed, while one with
     * the keyboard down reports nothing.
     */
    private var keyboardShown = false

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val hidden = root.rootView.height - visible.height()
        // For example, a root view 2000 px tall with a visible frame 1200 px tall hides 800 px,
        // which is more than 500, so the keyboard counts as shown.
        val shown = hidden > root.rootView.height / 4
        if (shown != keyboardShown) {
            keyboardShown = shown
            if (shown) listener.onKeyboardDeployed() else listener.onKeyboardDismissed()
        }
    }
}
