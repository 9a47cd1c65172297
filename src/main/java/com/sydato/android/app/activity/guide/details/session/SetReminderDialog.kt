/*
 * Offers reminder offsets in minutes, filtered against the event start once at construction, and
 * reports the chosen one, or -1, to the listener.
 */
package com.sydato.android.app.activity.guide.details.session

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R
import com.sydato.android.schedule.util.ScheduleUtil
import java.util.Date

/**
 * Lets the user pick how long before an event its reminder goes off. Only the choices still ahead
 * of now are offered; cancelling reports -1.
 */
class SetReminderDialog(context: Context, eventStart: Date, private val listener: Listener) {

    interface Listener {
        fun onReminderSet(minutesBeforeStart: Int)
    }

    private val dialog: AlertDialog

    init {
        val now = System.currentTimeMillis()
        // Example: a start 20 minutes away keeps 0, 5, 10 and 15 (15 rings 5 minutes from now) and
        // drops 30 and up; 0 always stays.
        val choices = CHOICES.filter { it == 0 || eventStart.time - it * 60_000L > now }
        // Tapping a row reports choices[which] from the filtered list; back or an outside touch
        // reports nothing.
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.SET_REMINDER)
            .setItems(choices.map { ScheduleUtil.getAlarmText(it, context) }.toTypedArray()) { _, which ->
                listener.onReminderSet(choices[which])
            }
            .setNegativeButton(R.string.CANCEL) { _, _ -> listener.onReminderSet(-1) }
            .create()
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    companion object {
        private val CHOICES = listOf(0, 5, 10, 15, 30, 60, 120, 24 * 60)
    }
}
