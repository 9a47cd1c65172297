/*
 * Builds a fresh PopupMenu on every call to show, anchored to the given view and using the host's
 * context, with a single item. Tapping that item calls the listener and returns true to mark the
 * click as handled. The listener is not kept between calls.
 */
package com.sydato.android.session_verification.view

import android.view.View
import android.widget.PopupMenu
import com.sydato.android.R

/** A record row's overflow menu, whose one item deletes the record. */
class DeleteAttendanceRecordPopUpMenu(private val host: View, private val anchor: View) {

    interface DeletePressedListener {
        fun onDeletePressed()
    }

    fun show(listener: DeletePressedListener) {
        PopupMenu(host.context, anchor).apply {
            menu.add(R.string.DELETE_RECORD)
            setOnMenuItemClickListener {
                listener.onDeletePressed()
                true
            }
            show()
        }
    }
}
