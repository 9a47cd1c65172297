/*
 * Shows one attendance record as a list row with an avatar, a name, a subtext line, a verified
 * indicator and an overflow button. bindObject stores the item and fills the child views. A tap on
 * the overflow opens a DeleteAttendanceRecordPopUpMenu. Its delete press comes back through
 * onDeletePressed, which passes the stored item on to deleteListener. isSearch changes the
 * subtext, and deleteListener must be set before delete is pressed.
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.session_verification.models.AttendanceRecordItem
import com.sydato.bindableadapter.Bindable
import com.sydato.models.util.UserUtil
import com.sydato.ui.component.CircularUserImageView
import com.sydato.ui.themeable.ChameleonGBLinearLayout

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class AttendanceRecordItemView(context: Context, attrs: AttributeSet) :
    ChameleonGBLinearLayout(context, attrs), Bindable<AttendanceRecordItem>,
    DeleteAttendanceRecordPopUpMenu.DeletePressedListener {

    interface DeleteListener {
        fun onDeletePressed(item: AttendanceRecordItem)
    }

    /**
     * When true, the subtext leaves out the timestamp, as traced in makeSubtext.
     */
    var isSearch = false
    lateinit var deleteListener: DeleteListener
    /**
     * Set only by bindObject and read by onDeletePressed. A delete before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: AttendanceRecordItem

    var guideId = -1L

    private val bullet = "\u2022"
    /**
     * The pattern is picked once, from the device's 24-hour setting at construction. Joda's "HH"
     * runs 00-23, so half past midnight prints as 00:30.
     */
    private val formatter: DateTimeFormatter = if (DateFormat.is24HourFormat(context)) {
        DateTimeFormat.forPattern("HH:mm")
    } else {
        DateTimeFormat.forPattern("h:mmaa")
    }

    /**
     * There are four cases. With no email during a search the result is empty. With no email
     * outside a search it is only the time, such as "9:05AM". With an email during a search it is
     * only the email. With an email outside a search it is the email, a bullet and the time, such
     * as "<email> • 09:05".
     */
    private fun makeSubtext(item: AttendanceRecordItem): CharSequence {
        return if (item.attendee.email == null) {
             if (isSearch) {
                ""
            } else {
                formatter.print(item.timestamp)
            }
        } else {
            if (isSearch) {
                // The null check above reads a property of another object, so Kotlin gives no
                // smart cast and !! is needed here.
                item.attendee.email!!
            } else {
                "${item.attendee.email} $bullet ${formatter.print(item.timestamp)}"
            }
        }
    }

    private fun showMenu() {
        val overflow: ImageView = findViewById(R.id.overflow)
        // A new menu is built on every tap. This view is passed in, and as a DeletePressedListener
        // it receives the menu's delete press.
        val menu = DeleteAttendanceRecordPopUpMenu(this, overflow)
        menu.show(this)
    }

    override fun onDeletePressed() {
        deleteListener.onDeletePressed(item)
    }

    override fun bindObject(item: AttendanceRecordItem) {
        this.item = item
        val attendee = item.attendee

        val avatar: CircularUserImageView = findViewById(R.id.avatar)
        avatar.setScanAttendeeUser(attendee)

        val name: TextView = findViewById(R.id.name)
        name.text = UserUtil.getName(context, attendee.firstName, attendee.lastName)

        val verificationInfo: TextView = findViewById(R.id.verificationInfo)
        val verificationString = makeSubtext(item)
        verificationInfo.text = verificationString
        // An empty subtext, from a search row with no email, hides the line so no blank gap is
        // left.
        verificationInfo.visibility = if (verificationString.isEmpty()) View.GONE else View.VISIBLE

        val attendanceIndicator: AttendanceIndicator = findViewById(R.id.attendanceIndicator)
        attendanceIndicator.setAttending(item.verified)

        val overflow: ImageView = findViewById(R.id.overflow)
        // The click listener is replaced on each bind. The delete press reads the item field, so a
        // recycled row deletes whichever item it was last bound to.
        overflow.setOnClickListener { showMenu() }
    }
}
