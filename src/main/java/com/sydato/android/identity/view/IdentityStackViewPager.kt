/*
 * Shows one of the adapter's pages at a time by toggling visibility. It tells the shown page, when
 * that page implements IdentityPage, that it became visible or hidden. Those callbacks fire only
 * between onResume and onPause, so a page change while paused is silent, and the new page hears
 * onPageVisible at the next onResume. Replacing the adapter or changing the page always hides the
 * old page before the new one is announced.
 */
package com.sydato.android.identity.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter

/**
 * Holds the identity screen's pages stacked on each other and shows one at a time. The shown page
 * hears when it becomes visible or hidden, including when the screen pauses and resumes.
 */
class IdentityStackViewPager(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    interface IdentityPage {
        fun onPageVisible()
        fun onPageHidden()
    }

    /**
     * True from onResume until onPause, and every visibility callback checks it.
     */
    private var resumed = false
    private var page = 0

    val currentPage: Int
        get() = page

    /** A new adapter replaces every page: the old pages are removed, the new ones instantiated. */
    var adapter: PagerAdapter? = null
        set(value) {
            if (resumed) {
                currentIdentityPage()?.onPageHidden()
            }
            removeAllViews()
            field = value
            if (value != null) {
                value.startUpdate(this)
                for (position in 0 until value.count) {
                    // The page count only grows if instantiateItem adds each page to this view as
                    // a child.
                    value.instantiateItem(this, position)
                }
                value.finishUpdate(this)
            }
            // Clamps the kept index to the new page count: index 3 with two pages becomes 1, and
            // no pages gives 0.
            page = page.coerceIn(0, maxOf(childCount - 1, 0))
            showPage()
            if (resumed) {
                currentIdentityPage()?.onPageVisible()
            }
        }

    fun setCurrentPage(page: Int) {
        // Asking for the current page or an index with no child does nothing, so no hide and
        // visible pair fires.
        if (page == this.page || page !in 0 until childCount) {
            return
        }
        if (resumed) {
            currentIdentityPage()?.onPageHidden()
        }
        this.page = page
        showPage()
        if (resumed) {
            currentIdentityPage()?.onPageVisible()
        }
    }

    fun onPause() {
        if (resumed) {
            resumed = false
            currentIdentityPage()?.onPageHidden()
        }
    }

    fun onResume() {
        if (!resumed) {
            resumed = true
            currentIdentityPage()?.onPageVisible()
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Hands the same insets to every page, hidden ones included, and returns them unchanged.
        for (i in 0 until childCount) {
            getChildAt(i).dispatchApplyWindowInsets(insets)
        }
        return insets
    }

    private fun showPage() {
        for (i in 0 until childCount) {
            // INVISIBLE keeps hidden pages laid out at full size behind the shown one.
            getChildAt(i).visibility = if (i == page) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Null when there is no child at the index or the child does not implement IdentityPage.
     */
    private fun currentIdentityPage(): IdentityPage? = getChildAt(page) as? IdentityPage
}
