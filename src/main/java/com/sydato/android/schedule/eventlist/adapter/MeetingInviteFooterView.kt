/*
 * Footer with accept and decline buttons for a meeting invitation. A tap puts the pressed button
 * into loading, disables the other, and sends the answer through the Retrofit API with a
 * MeetingInviteModifier callback. That callback reports back through onSuccess, which hides both
 * buttons, or through onFailure, which resets them and shows an error toast.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.sydato.android.R
import com.sydato.android.persistence.MeetingInviteModifier
import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.MeetingInvitation
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.SpinnerButtonLayout
import com.sydato.util.ToastUtil

class MeetingInviteFooterView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet), MeetingInviteModifier.Listener {
    private val api = RetrofitProvider.newBuilderApi(MeetingInvitationApi::class.java)

    /**
     * Both are set only by bindInvite. A button tap before that throws
     * UninitializedPropertyAccessException when the request is built.
     */
    private lateinit var invite: MeetingInvitation
    private lateinit var scheduleItem: AdHocScheduleItem

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<SpinnerButtonLayout>(R.id.accept).setOnClickListener {
            findViewById<SpinnerButtonLayout>(R.id.accept).startLoading()
            // Disabling the other button keeps both answers from being sent while this request is
            // pending.
            findViewById<SpinnerButtonLayout>(R.id.decline).disable()
            acceptInvite()
        }

        findViewById<SpinnerButtonLayout>(R.id.decline).setOnClickListener {
            findViewById<SpinnerButtonLayout>(R.id.decline).startLoading()
            findViewById<SpinnerButtonLayout>(R.id.accept).disable()
            declineInvite()
        }
    }

    private fun acceptInvite() {
        // The id is converted to Long for the API. This view is passed as the listener, so the
        // callback can call onSuccess or onFailure.
        api.acceptInvite(invite.id.toLong()).enqueue(MeetingInviteModifier.AcceptMeetingInviteCallback(context, scheduleItem, invite, this))
    }

    private fun declineInvite() {
        api.rejectInvite(invite.id.toLong()).enqueue(MeetingInviteModifier.RejectMeetingInviteCallback(context, scheduleItem, invite, this))
    }

    fun bindInvite(invite: MeetingInvitation, scheduleItem: AdHocScheduleItem) {
        this.invite = invite
        this.scheduleItem = scheduleItem
    }

    override fun onFailure() {
        // Resetting both buttons lets the user try either answer again.
        findViewById<SpinnerButtonLayout>(R.id.accept).reset()
        findViewById<SpinnerButtonLayout>(R.id.decline).reset()
        ToastUtil.showToastBottom(context, R.string.UNKNOWN_ERROR)
    }

    override fun onSuccess() {
        findViewById<SpinnerButtonLayout>(R.id.accept).hide()
        findViewById<SpinnerButtonLayout>(R.id.decline).hide()
    }
}
