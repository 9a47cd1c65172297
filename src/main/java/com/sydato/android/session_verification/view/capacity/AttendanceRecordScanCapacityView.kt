/*
 * Formats a SessionCapacityUpdate into one line of text. When no capacity is set, only the
 * checked-in count is shown; otherwise the count is shown against the capacity. For example, a
 * verifiedCount of 12 and a capacity of 50 fill both placeholders of the second string. The class
 * is open so that the scanner's live view can reuse this binding.
 */
package com.sydato.android.session_verification.view.capacity

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.android.R
import com.sydato.bindableadapter.Bindable
import com.sydato.models.scanning.SessionCapacityUpdate

/** How many attendees are checked into the session, of how many it holds. */
open class AttendanceRecordScanCapacityView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs), Bindable<SessionCapacityUpdate> {

    override fun bindObject(update: SessionCapacityUpdate) {
        val capacity = update.capacity
        // A null capacity means an unbounded session, so the format string with a single
        // placeholder is used.
        text = if (capacity == null) {
            context.getString(R.string.SESSION_CHECKED_IN_COUNT, update.verifiedCount)
        } else {
            context.getString(R.string.SESSION_CHECKED_IN_OF_CAPACITY, update.verifiedCount, capacity)
        }
    }
}
