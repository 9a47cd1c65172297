/*
 * Renders the footer of an ad hoc meeting's details screen in one of two modes: owner actions
 * (edit and delete) or invitee actions (an accept/decline speed dial with the organizer's name and
 * avatar). onFinishInflate picks the mode by comparing the current user with the item's owner.
 * Accept and decline enqueue invitation API calls whose MeetingInviteModifier callbacks report
 * back through onSuccess or onFailure. EventBus couples the speed dial to a dim overlay: expanding
 * or collapsing posts DimOverlayEvent, and an OverlayClickEvent collapses the menu.
 */
package com.sydato.android.app.activity.guide.details.session.action

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.AdHocSessionDetailsContext
import com.sydato.android.persistence.MeetingInviteModifier
import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.schedule.util.ScheduleUtilKotlin
import com.sydato.models.User
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.SpeedDialView
import com.sydato.ui.component.dimoverlay.DimOverlayEvent
import com.sydato.ui.component.dimoverlay.OverlayClickEvent
import com.sydato.ui.util.ActionBarUtil
import com.sydato.util.ToastUtil

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class MeetingFooterActionView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet),
    MeetingInviteModifier.Listener,
    SpeedDialView.Listener {

    private val api = RetrofitProvider.newBuilderApi(MeetingInvitationApi::class.java)
    /**
     * Null when the view's context is not an AdHocSessionDetailsContext, which makes scheduleItem
     * null too and hides the footer in onFinishInflate.
     */
    private val detailsContext = context as? AdHocSessionDetailsContext
    private val scheduleItem = detailsContext?.scheduleItem

    /**
     * Null unless there is a schedule item and a matching invitation for the current user. Each
     * read builds a new listener that accepts that invitation by id, and passing this view as
     * listener routes the reply to onSuccess or onFailure.
     */
    private val onAcceptClickListener
        get() = scheduleItem?.let { item ->
            ScheduleUtilKotlin.getMyRelevantMeetingInvitation(context, item)?.let { myMeetingInvitation ->
                View.OnClickListener {
                    val acceptMeetingInviteCall: Call<ResponseBody> = api.acceptInvite(myMeetingInvitation.id.toLong())
                    acceptMeetingInviteCall.enqueue(
                            MeetingInviteModifier.AcceptMeetingInviteCallback(context, item, myMeetingInvitation, this)
                    )
                }
            }
        }

    /**
     * Same as the accept listener, but sends a reject call for the same invitation.
     */
    private val onDeclineClickListener
        get() = scheduleItem?.let { item ->
            ScheduleUtilKotlin.getMyRelevantMeetingInvitation(context, item)?.let { myMeetingInvitation ->
                View.OnClickListener {
                    val rejectMeetingInviteCall: Call<ResponseBody> = api.rejectInvite(myMeetingInvitation.id.toLong())
                    rejectMeetingInviteCall.enqueue(
                            MeetingInviteModifier.RejectMeetingInviteCallback(context, item, myMeetingInvitation, this)
                    )
                }
            }
        }

    /**
     * Looked up again on every read, so after a reply the speed dial is refreshed from the lookup
     * at that moment; null when no item or invitation exists.
     */
    private val invitationStatus get() = scheduleItem?.let {
        ScheduleUtilKotlin.getMyRelevantMeetingInvitation(context, it)?.status
    }

    override fun onMenuCollapsed() = EventBus.getDefault().post(DimOverlayEvent(false))

    override fun onMenuExpanded() = EventBus.getDefault().post(DimOverlayEvent(true))

    override fun onSuccess() = findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial).collapseAndUpdateState(invitationStatus)

    /**
     * A failed call also collapses the speed dial and resets it to the status read now, then shows
     * the generic error toast.
     */
    override fun onFailure() {
        findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial).collapseAndUpdateState(invitationStatus)
        ToastUtil.showToastBottom(context, R.string.UNKNOWN_ERROR)
    }

    /**
     * A listener is set only when it resolves to non-null, so with no matching invitation neither
     * button gets one.
     */
    private fun setActionListeners() {
        onAcceptClickListener?.let {
            findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial)
                .setAcceptClickListener(it)
        }

        onDeclineClickListener?.let {
            findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial)
                .setDeclineClickListener(it)
        }
    }

    /**
     * Receives the organizer, not the current user, so the name and avatar shown are the meeting
     * creator's.
     */
    private fun setIsInvitee(user: User) {
        setVisibility(false)

        setActionListeners()

        findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial).setState(invitationStatus, false)
        findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial).listener = this
        findViewById<TextView>(R.id.organizerText).text = user.getName(context)

        ActionBarUtil.setAvatarThumbnail(context, findViewById<ImageView>(R.id.avatar), user.avatar, user.firstName, false)
    }

    private fun setIsOwner() {
        setVisibility(true)
        scheduleItem?.let { item ->
            findViewById<ComponentButton>(R.id.edit).setOnClickListener {
                CreateAdHocEventActivity.start(context, item.guideId.toInt(), item.id.toLong())
            }

            val onDeleteClickListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                deleteScheduleItem(context, item)
            }

            findViewById<ComponentButton>(R.id.delete).setOnClickListener {
                // A null or empty guest list deletes at once; otherwise the delete needs
                // confirming in a dialog first.
                if (item.guestList.isNullOrEmpty()) {
                    deleteScheduleItem(context, item)
                } else {
                    val deleteMessage = context.getString(R.string.ADHOC_SESSION_ORGANIZER_DELETE)
                    AlertDialog.Builder(context)
                            .setTitle(R.string.ARE_YOU_SURE)
                            .setMessage(deleteMessage)
                            .setPositiveButton(R.string.DELETE, onDeleteClickListener)
                            .setNegativeButton(R.string.CANCEL, DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() })
                            .create()
                            .show()
                }
            }
        }
    }

    /**
     * This Boolean overload only switches child groups: true shows owner actions and message, and
     * false shows invitee actions, message and avatar. The view's own visibility is left to
     * View.setVisibility(Int).
     */
    private fun setVisibility(isOwner: Boolean) {
        findViewById<LinearLayout>(R.id.isOwnerActions).visibility = if (isOwner) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.isOwnerMessage).visibility =if (isOwner) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.isInviteeActions).visibility = if (isOwner) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.inviteeMessage).visibility =if (isOwner) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.avatarContainer).visibility = if (isOwner) View.GONE else View.VISIBLE
    }

    /**
     * The screen is finished only when the passed context is an Activity; otherwise the event is
     * deleted and the screen stays open.
     */
    private fun deleteScheduleItem(context: Context, scheduleItem: AdHocScheduleItem) {
        ScheduleUtil.deleteEvent(context, scheduleItem)
        (context as? Activity)?.finish()
    }

    /**
     * Tying registration to window attachment means the OverlayClickEvent subscriber runs only
     * while attached, and unregistering on detach releases this view from EventBus.
     */
    override fun onAttachedToWindow() {
        EventBus.getDefault().register(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OverlayClickEvent) = findViewById<MeetingSpeedDialView>(R.id.meetingStatusSpeedDial).collapse()

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (detailsContext == null || scheduleItem == null) {
            visibility = View.GONE
        } else {
            val user = GlobalsUtil.CURRENT_USER
            val organizer = ScheduleUtilKotlin.getAdHocScheduleItemOwner(context, scheduleItem)

            // Invitee mode needs a known user and organizer with different ids; a missing user, a
            // missing organizer or matching ids all fall to owner mode.
            if (user != null && organizer != null && user.id != organizer.id) {
                setIsInvitee(organizer)
            } else {
                setIsOwner()
            }
        }
    }

}
