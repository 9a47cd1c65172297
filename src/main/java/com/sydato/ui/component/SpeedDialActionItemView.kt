/*
 * Builds one speed-dial action row: a small floating action button plus an optional pill-shaped
 * text label, both filled from a SpeedDialActionItem by bindObject. bindObject colours the button
 * and label, adopts the item's id as this view's id, and sets the row and its label to alpha 0, so
 * the row stays invisible until a fade animation raises its alpha. Click listeners go onto the
 * inner button and are forwarded only while the whole row is fully opaque. disable and enable only
 * switch visibility between GONE and VISIBLE.
 */
package com.sydato.ui.component

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sydato.ui.R
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.DrawableUtil
import com.sydato.ui.util.PillOutlineProvider

class SpeedDialActionItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Clicks count only at exactly 1.0, so a row that is faded out or still fading ignores taps.
     */
    private val isActionClickable get() = this.alpha == 1.0f
    /**
     * Looked up by id on every read; it returns the label even when that label is hidden, and null
     * only if the inflated layout has no actionText view.
     */
    val label: View? get() = findViewById<TextView>(R.id.actionText)

    private fun setUpFab(fabColorRes: Int, fabIconColorRes: Int, fabIconRes: Int) {
        findViewById<FloatingActionButton>(R.id.actionFab).backgroundTintList = ColorStateList.valueOf(AppThemeUtil.getColor(context, fabColorRes))
        findViewById<FloatingActionButton>(R.id.actionFab).setImageDrawable(DrawableUtil.createVectorDrawable(context, fabIconRes, fabIconColorRes))
    }

    private fun setUpLabel(labelText: String?, labelBackgroundColorRes: Int?, labelTextColorRes: Int?) {
        // The label is shown only when text and both colours are all non-null; if any one is
        // missing it is hidden (GONE), even when the text is set.
        if (labelText != null && labelBackgroundColorRes != null && labelTextColorRes != null) {
            findViewById<TextView>(R.id.actionText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.actionText).text = labelText
            findViewById<TextView>(R.id.actionText).setTextColor(ColorStateList.valueOf(AppThemeUtil.getColor(context, labelTextColorRes)))
            findViewById<TextView>(R.id.actionText).setBackgroundColor(AppThemeUtil.getColor(context, labelBackgroundColorRes))
            findViewById<TextView>(R.id.actionText).outlineProvider = PillOutlineProvider()
        } else {
            findViewById<TextView>(R.id.actionText).visibility = View.GONE
        }
    }

    fun bindObject(actionItem: SpeedDialActionItem) {
        setUpLabel(actionItem.labelText, actionItem.labelBackgroundColorRes, actionItem.labelTextColorRes)
        setUpFab(actionItem.fabColorRes, actionItem.fabIconColorRes, actionItem.fabIconRes)
        // SpeedDialView places each next row ABOVE this id, so items need distinct ids for the
        // rows to stack correctly.
        id = actionItem.id
        // The label gets its own zero alpha because SpeedDialView fades it with a separate
        // animator that runs alongside the row's.
        findViewById<TextView>(R.id.actionText).alpha = 0f
        alpha = 0f
    }

    /**
     * The wrapper goes on the inner button only, so taps on the label or on the row's empty space
     * do nothing; passing null still installs a wrapper that ignores clicks.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        val actionClickListener = OnClickListener { view ->
            if (isActionClickable) {
                listener?.onClick(view)
            }
        }

        findViewById<FloatingActionButton>(R.id.actionFab).setOnClickListener(actionClickListener)
    }

    /**
     * Rows that are not VISIBLE are skipped by SpeedDialView's fade animations.
     */
    fun disable() {
        visibility = View.GONE
    }

    fun enable(){
        visibility = View.VISIBLE
    }

    // SpeedDialActionItem.id cannot be changed after constructing because it is
    // used as the View id
    class SpeedDialActionItem(val id: Int,
                              val fabColorRes: Int,
                              val fabIconColorRes: Int,
                              val fabIconRes: Int,
                              val labelText: String? = null,
                              val labelBackgroundColorRes: Int? = null,
                              val labelTextColorRes: Int? = null)
}
