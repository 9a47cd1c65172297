/*
 * Gives every item a trailing gap of between, and the first adapter item an extra leading gap of
 * first, along the chosen orientation.
 */
package com.sydato.ui.ui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space between a list's items: along a vertical list, [first] above the first item and [between]
 * below each item; along a horizontal list the same at the start and after each item.
 */
class MarginItemDecoration(
        private val first: Int,
        private val between: Int,
        private val orientation: Orientation
) : RecyclerView.ItemDecoration() {

    enum class Orientation {
        VERTICAL, HORIZONTAL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example, vertical with first 16 and between 8: item 0 gets 16 above and 8 below, and
        // every later item gets 0 above and 8 below. A view being removed reports NO_POSITION
        // rather than 0, so it gets no leading gap.
        val leading = if (parent.getChildAdapterPosition(view) == 0) first else 0
        if (orientation == Orientation.VERTICAL) {
            outRect.set(0, leading, 0, between)
        } else {
            outRect.set(leading, 0, between, 0)
        }
    }
}
