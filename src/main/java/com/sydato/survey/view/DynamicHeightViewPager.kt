/*
 * Sizes the pager to its tallest page by measuring each child with unbounded height, then
 * measuring again at exactly that height.
 */
package com.sydato.survey.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** A pager as tall as its tallest page, so it can sit in a scrolling list. */
class DynamicHeightViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first pass makes the pages; they are then measured at their own height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The pager's own width spec is reused, and the UNSPECIFIED height lets a page report
            // its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = maxOf(height, child.measuredHeight)
        }
        // With pages 300 and 450 tall the pager becomes 450. With no pages, or all of them zero,
        // the first pass stands.
        if (height > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }
}
