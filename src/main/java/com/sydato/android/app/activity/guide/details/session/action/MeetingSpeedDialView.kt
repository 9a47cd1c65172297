/*
 * A speed dial whose expanded actions are accept and decline; callers attach click listeners to
 * their views. setState themes the main button like the item that matches an invitation status,
 * with a label-less question item for anything else.
 */
package com.sydato.android.app.activity.guide.details.session.action

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sydato.android.R
import com.sydato.persistence.MeetingInvitation
import com.sydato.ui.component.SpeedDialActionItemView
import com.sydato.ui.component.SpeedDialView

/**
 * The invitee's answer to a meeting: the main button shows the answer given (or a question while
 * there is none) and opens Accept and Decline.
 */
class MeetingSpeedDialView(context: Context, attributeSet: AttributeSet) : SpeedDialView(context, attributeSet) {

    private val accept = SpeedDialActionItemView.SpeedDialActionItem(
        R.id.acceptAction, R.color.success_primary, R.color.white, R.drawable.ic_check_24,
        context.getString(R.string.ACCEPT), R.color.app_bgd, R.color.app_bgd_text_main
    )
    private val decline = SpeedDialActionItemView.SpeedDialActionItem(
        R.id.declineAction, R.color.danger_primary, R.color.white, R.drawable.ic_cancel_24,
        context.getString(R.string.DECLINE), R.color.app_bgd, R.color.app_bgd_text_main
    )
    /**
     * Not in actions, so it is never offered as a choice; it has no id and only serves as a look
     * for the main button.
     */
    private val pending = SpeedDialActionItemView.SpeedDialActionItem(
        View.NO_ID, R.color.app_bgd_icon_secondary, R.color.white, R.drawable.ic_question_encircled_filled_24
    )

    /**
     * Declared after accept and decline so both are built when this list is.
     */
    override val actions: List<SpeedDialActionItemView.SpeedDialActionItem> = listOf(accept, decline)

    fun setAcceptClickListener(listener: OnClickListener) {
        getActionItemView(accept).setOnClickListener(listener)
    }

    fun setDeclineClickListener(listener: OnClickListener) {
        getActionItemView(decline).setOnClickListener(listener)
    }

    /** Shows the answer (an invitation status) on the main button. */
    fun setState(status: String?, animate: Boolean) {
        // Any status other than accepted or rejected, null included, shows the question.
        val item = when (status) {
            MeetingInvitation.ACCEPTED -> accept
            MeetingInvitation.REJECTED -> decline
            else -> pending
        }
        themeFabLikeAction(item, animate)
    }

    fun collapseAndUpdateState(status: String?) {
        // Collapses first, then animates the new look; collapse() closes the actions without
        // changing the look.
        collapseFab()
        setState(status, true)
    }

    fun collapse() {
        collapseFab()
    }
}
