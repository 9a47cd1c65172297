/*
 * Shows a filter count and a selected-state icon, animating both when setFilterCount is called.
 * The count label is scaled between 0 and 1, while the icon, given an oval background in
 * onFinishInflate, is shown or hidden with a circular reveal. A reveal needs an attached, laid-out
 * view, so icon changes wait until a layout callback has set iconLayoutRun; the count animates at
 * once.
 */
package com.sydato.ui.component.filter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.sydato.ui.R
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.LayoutUtil
import com.sydato.ui.util.ShapeBuilder
import com.sydato.util.DimensionUtil

class FilterActionButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Set when a reveal starts, so it holds the last requested state, even while that reveal runs.
     */
    internal var iconSelected = false

    /**
     * False until the layout callback registered in onFinishInflate or setFilterCount runs; while
     * false, icon changes are started from that callback instead.
     */
    private var iconLayoutRun = false
    private val duration = 200L
    private val iconWidth = DimensionUtil.dpToPx(context, 24f).toFloat()
    override fun onFinishInflate() {
        super.onFinishInflate()

        val oval = ShapeBuilder.oval().build()
        val drawable = ShapeDrawable(oval)

        drawable.paint.color = AppThemeUtil.getColor(context, R.color.navbar_bgd)

        LayoutUtil.afterLayoutAttached(findViewById<ImageView>(R.id.filterIconSelected)) {
            iconLayoutRun = true
        }
        findViewById<ImageView>(R.id.filterIconSelected).background = drawable
    }

    fun setFilterCount(count: Int, animate: Boolean) {
        if (iconLayoutRun) {
            animateIconState(count > 0, animate)
        } else {
            LayoutUtil.afterLayoutAttached(findViewById<ImageView>(R.id.filterIconSelected)) {
                iconLayoutRun = true
                animateIconState(count > 0, animate)
            }
        }
        animateCount(count, animate)
    }

    private fun animateCount(count: Int, animate: Boolean) {
        val enable = count > 0
        // A count of 0 shrinks the label to nothing; any positive count shows it at full size.
        val scaleTo = if (enable) 1f else 0f

        // The text is left as is when hiding, so the old number stays visible while it shrinks.
        if (enable) {
            findViewById<FilterTextView>(R.id.filterCount).text = count.toString()
        }

        val durationToUse = if (animate) duration else 0L

        // Stops any running scale, so the new one starts from wherever the previous one stopped.
        findViewById<FilterTextView>(R.id.filterCount).animate().cancel()

        findViewById<FilterTextView>(R.id.filterCount).animate()
            .setDuration(durationToUse)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .scaleX(scaleTo)
            .scaleY(scaleTo)
            .start()
    }

    private fun animateIconState(selected: Boolean, animate: Boolean) {
        // Same state as last requested: no reveal starts, so repeated positive counts do not
        // replay it.
        if (selected == iconSelected) {
            return
        }
        iconSelected = selected

        val durationToUse = if (animate) duration else 0L
        // Selecting grows the circle from 0 to iconWidth; deselecting shrinks it back.
        val startRadius = if (selected) 0f else iconWidth
        val endRadius = if (selected) iconWidth else 0f

        // Reveal centre sits on the icon's top-right point at 45 degrees
        val x = (iconWidth.toDouble() / 2) * (1 + Math.sin(Math.PI / 4))
        // With iconWidth 48 px, x is about 24 × 1.707 = 40.97 and y about 24 × 0.293 = 7.03,
        // truncated to 40 and 7.
        val y = (iconWidth.toDouble() / 2) * (1 - Math.sin(Math.PI / 4))

        val anim =
            ViewAnimationUtils.createCircularReveal(
                findViewById<ImageView>(
                    R.id.filterIconSelected
                ),
                x.toInt(),
                y.toInt(),
                startRadius,
                endRadius
            )

        // Made visible even when hiding, so the shrinking circle can be seen; the end listener
        // hides it.
        findViewById<ImageView>(
            R.id.filterIconSelected
        ).visibility = View.VISIBLE
        anim.duration = durationToUse
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A reveal still ending after a newer one started hides only if that one hides.
                if (!iconSelected) {
                    findViewById<ImageView>(R.id.filterIconSelected)
                        .visibility = View.GONE
                }
            }
        })
        anim.start()
    }
}
