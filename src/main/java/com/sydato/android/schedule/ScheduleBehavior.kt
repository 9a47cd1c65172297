/*
 * Routes vertical nested scrolling between a scrolling target and the SchedulePickerView found
 * inside the attached child by id. A vertical gesture is accepted only while the picker is
 * swipable and is not itself the target. Drags and flings then go to the picker whenever it is
 * expanded or the target is a NestedScrollView. The isScroll flag is set by the last drag or fling
 * and decides in onStopNestedScroll whether the picker snaps.
 */
package com.sydato.android.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.sydato.android.R
import com.sydato.android.schedule.picker.ui.SchedulePickerView

class ScheduleBehavior(
    context: Context,
    attributeSet: AttributeSet
) : CoordinatorLayout.Behavior<View>(
    context,
    attributeSet
) {

    /**
     * True after the picker consumed a drag and false after it took a fling, so a fling is not
     * followed by a snap.
     */
    private var isScroll = true

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {

        val picker = child.findViewById<SchedulePickerView>(R.id.schedule_picker)

        // The picker takes the fling while it is still expanded
        return if (target is NestedScrollView || (velocityY > 0 && !picker.collapsed)) {
            // The velocity sign is flipped before it reaches the picker, so velocityY 1500 becomes
            // flingPicker(-1500).
            picker.flingPicker(-velocityY)
            isScroll = false
            true
        } else {
            super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
        }
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {

        val picker = child.findViewById<SchedulePickerView>(R.id.schedule_picker)

        if (target is NestedScrollView || !picker.collapsed) {

            if (target is RecyclerView)
                // Halts any fling the list already has running so it does not keep moving under
                // the picker.
                target.stopScroll()

            picker.scroll(dy.toFloat())
            isScroll = true

            // Marking the full dx and dy as consumed leaves nothing for the target to scroll.
            consumed[0] = dx
            consumed[1] = dy

        } else {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {

        val picker = child.findViewById<SchedulePickerView>(R.id.schedule_picker)

        // Only an axes value that is exactly vertical is handled here, and any other value goes to
        // the default behavior.
        return if (axes == View.SCROLL_AXIS_VERTICAL) {
            picker.swipable && picker != target
        } else {
            super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
        }
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        type: Int
    ) {

        val picker = child.findViewById<SchedulePickerView>(R.id.schedule_picker)

        if (isScroll) picker.snapPicker()

        super.onStopNestedScroll(
            coordinatorLayout,
            child,
            target,
            type
        )
    }
}
