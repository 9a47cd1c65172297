/*
 * The setters only wire things together. setScrollView installs scroll and global-layout listeners
 * that both recompute visibility. setTargetView and setScrollPadding only store values, and update
 * does nothing until both a scroll view and a target are set.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView

/**
 * A "view more" prompt over a scroll view, shown while the target view's top is below the visible
 * part; a tap scrolls the target into view, the scroll padding above it.
 */
class ViewMoreView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var scrollView: NestedScrollView? = null
    private var targetView: View? = null
    private var scrollPadding = 0

    init {
        setOnClickListener {
            val target = targetView ?: return@setOnClickListener
            // For example, a target top of 1200 with padding 48 scrolls to 1152, which leaves 48
            // px above the target.
            scrollView?.smoothScrollTo(0, target.top - scrollPadding)
        }
    }

    fun setScrollView(scrollView: NestedScrollView) {
        this.scrollView = scrollView
        // setOnScrollChangeListener replaces any scroll listener this scroll view already had.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> update() })
        scrollView.viewTreeObserver.addOnGlobalLayoutListener { update() }
    }

    fun setTargetView(targetView: View) {
        this.targetView = targetView
    }

    fun setScrollPadding(scrollPadding: Int) {
        this.scrollPadding = scrollPadding
    }

    private fun update() {
        val scroll = scrollView ?: return
        val target = targetView ?: return
        // target.top is relative to the target's parent, so the comparison holds when that parent
        // is the scroll view's content. At scrollY 300 and height 800 the visible bottom is 1100,
        // so a top of 1200 shows the prompt and a top of 1100 hides it.
        visibility = if (target.top > scroll.scrollY + scroll.height) View.VISIBLE else View.GONE
    }
}
