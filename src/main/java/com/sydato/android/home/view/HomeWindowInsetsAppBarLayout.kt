/*
 * A permanent listener records the latest vertical offset, where 0 means fully expanded and minus
 * the total scroll range means fully collapsed. setExpanded compares that offset with its target
 * to decide whether to call onDone at once or wait until the offset reaches the target.
 */
package com.sydato.android.home.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

/** The home pages' app bar, which can tell when it has finished expanding or collapsing. */
class HomeWindowInsetsAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {

    private var offset = 0

    init {
        addOnOffsetChangedListener(OnOffsetChangedListener { _, verticalOffset -> offset = verticalOffset })
    }

    /** Expands or collapses the bar, then runs [onDone] once it is there. */
    fun setExpanded(expanded: Boolean, animate: Boolean, onDone: () -> Unit) {
        // For example, with a totalScrollRange of 200, collapsing targets -200.
        val target = if (expanded) 0 else -totalScrollRange
        setExpanded(expanded, animate)
        // Without animation the move counts as done at once. An animated call on a bar already at
        // the target also finishes here instead of waiting.
        if (!animate || offset == target) {
            onDone()
            return
        }
        addOnOffsetChangedListener(object : OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (verticalOffset == target) {
                    // The one-shot listener removes itself before calling onDone, so onDone runs
                    // once and later offsets never call it again.
                    removeOnOffsetChangedListener(this)
                    onDone()
                }
            }
        })
    }
}
