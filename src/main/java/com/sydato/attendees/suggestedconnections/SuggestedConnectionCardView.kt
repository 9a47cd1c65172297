/*
 * Renders one cluster of suggested connections as a card: a vertical content layout holds one row
 * per suggestion, with separator views between rows. bindObject reuses rows already in the layout
 * before it inflates new ones, then removes any children left over. A recycled card can therefore
 * be rebound in place to a shorter or longer cluster. The card's width is set once, when it
 * finishes inflating.
 */
package com.sydato.attendees.suggestedconnections

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import com.sydato.attendees.R
import com.sydato.bindableadapter.Bindable
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.RoundedCornerOutlineProvider
import com.sydato.util.DimensionUtil
import kotlin.math.min

class SuggestedConnectionCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(context, attrs), Bindable<List<SuggestedConnection>> {

    /**
     * The card colour is resolved once, at construction, and applied to the content layout on
     * every bind.
     */
    private val backgroundColor = AppThemeUtil.getColor(context, R.color.card_bgd)

    /**
     * Moves the shared iterator past separators and other non-row children and returns the next
     * row, or null once the snapshot is used up. Skipped children are consumed, so the final
     * removal loop never touches them.
     */
    private fun getNextChild(currentViewIterator: Iterator<View>): SuggestedConnectionRowView? {
        while (currentViewIterator.hasNext()) {
            val view = currentViewIterator.next()

            if (view is SuggestedConnectionRowView) {
                return view
            }
        }

        return null
    }

    /**
     * The width is 80% of the display width, capped at 600dp converted to pixels. For example, a
     * 1080px-wide display gives 864px unless the converted cap is smaller. The cast requires the
     * view to be created with an Activity context.
     */
    private fun setWidth() {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels * 0.8f
        val maxWidth = DimensionUtil.dpToPx(context, 600.0f)

        layoutParams.width = min(screenWidth.toInt(), maxWidth)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setWidth()
    }

    override fun bindObject(suggestedConnectionList: List<SuggestedConnection>) {
        val inflater = LayoutInflater.from(context)
        findViewById<LinearLayout>(R.id.content).setBackgroundColor(backgroundColor)
        findViewById<LinearLayout>(R.id.content).outlineProvider = RoundedCornerOutlineProvider(context)

        // snapshot of the current children, so leftover rows can be removed afterwards
        val currentViewChildrenIterator = findViewById<LinearLayout>(R.id.content).children.toList().iterator()

        for (suggestedConnection in suggestedConnectionList) {
            // Example: with existing children [row, separator, row], two suggestions reuse both
            // rows and keep the separator. With one suggestion, the separator and the second row
            // are still left in the iterator and are removed below.
            getNextChild(currentViewChildrenIterator)?.apply {
                setItem(suggestedConnection)
            } ?: run {
                // The last reused row has no separator after it yet.
                if (findViewById<LinearLayout>(R.id.content).children.lastOrNull() is SuggestedConnectionRowView) {
                    findViewById<LinearLayout>(R.id.content).addView(inflater.inflate(R.layout.keyline_margin_start, this, false))
                }
                val view = inflater.inflate(R.layout.view_suggested_connection_row, this, false) as SuggestedConnectionRowView
                view.setItem(suggestedConnection)
                findViewById<LinearLayout>(R.id.content).addView(view)

                // A separator follows a newly inflated row, never the last suggestion. The check
                // uses equality, so an item equal to the last one also gets no separator.
                if (suggestedConnection != suggestedConnectionList.last()) {
                    val keylineMargin = inflater.inflate(R.layout.keyline_margin_start, this, false)
                    findViewById<LinearLayout>(R.id.content).addView(keylineMargin)
                }
            }
        }

        // Any children that getNextChild did not reach are stale rows or separators from a longer
        // earlier cluster.
        currentViewChildrenIterator.forEach {
            findViewById<LinearLayout>(R.id.content).removeViewInLayout(it)
        }
    }
}
