/*
 * Stacks a hidden ProgressBar over the label child and switches between them. startLoading
 * disables the frame and swaps the label for the spinner. reset restores the label, full opacity,
 * the enabled state and the frame's own visibility, and disable only dims. show simply calls
 * reset.
 */
package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A button (its child view holds the label) that shows a spinner in place of the label while its action runs. */
class SpinnerButtonLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val spinner = ProgressBar(context).apply { visibility = View.GONE }

    init {
        isClickable = true
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    /**
     * The spinner is skipped by identity rather than by index, so the label is found whatever
     * order the children were added in. With no other child, the label steps are skipped.
     */
    private fun label(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== spinner }

    fun show() {
        reset()
    }

    fun startLoading() {
        isEnabled = false
        // INVISIBLE rather than GONE keeps the label's size, so the frame does not shrink around
        // the spinner.
        label()?.visibility = View.INVISIBLE
        spinner.visibility = View.VISIBLE
    }

    fun disable() {
        isEnabled = false
        alpha = 0.5f
    }

    fun reset() {
        isEnabled = true
        alpha = 1f
        label()?.visibility = View.VISIBLE
        spinner.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
