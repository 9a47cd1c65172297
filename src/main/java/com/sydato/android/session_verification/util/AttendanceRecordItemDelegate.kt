/*
 * Supplies list rows for AttendanceRecordItem objects from the view_attendance_record_item layout.
 * Each new row also gets the guide id, search flag and delete listener that this delegate was
 * built with.
 */
package com.sydato.android.session_verification.util

import android.view.ViewGroup

import com.sydato.android.R
import com.sydato.android.session_verification.models.AttendanceRecordItem
import com.sydato.android.session_verification.view.AttendanceRecordItemView
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.bindableadapter.Delegate

class AttendanceRecordItemDelegate(
    val guideId: Long,
    val isSearch: Boolean,
    val deleteListener: AttendanceRecordItemView.DeleteListener
) : Delegate<AttendanceRecordItem, AttendanceRecordItemView>(AttendanceRecordItem::class.java, AttendanceRecordItemView::class.java, R.layout.view_attendance_record_item) {
    override fun onCreateViewHolder(parent: ViewGroup): BindableViewHolder<AttendanceRecordItem, AttendanceRecordItemView> {
        // The base class inflates the row. The three values are set once per created view, not on
        // each bind, so a row reused for another item keeps them.
        val viewHolder = super.onCreateViewHolder(parent)

        viewHolder.itemView.guideId = guideId
        viewHolder.itemView.deleteListener = deleteListener
        viewHolder.itemView.isSearch = isSearch
        return viewHolder
    }
}
