/*
 * Shows a personal meeting taken from the hosting screen, then fills in what is not yet on the
 * device. show draws the basic details into a frame it can clear and redraw. fetchMissing starts
 * up to two fetches, for missing attendees and for the user's invitation, and redraws once both
 * have ended. While the view lives the fragment listens on the event bus, and an edit of this
 * meeting makes it reload the stored copy, hand it back to the screen and redraw.
 */
package com.sydato.android.schedule.details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.AdHocSessionDetailsContext
import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.android.schedule.adhoc.AdHocSessionUpdatedEvent
import com.sydato.android.schedule.adhoc.util.MeetingInvitationUtil
import com.sydato.android.schedule.util.ScheduleUtilKotlin
import com.sydato.attendees.AsyncTaskNetworkingDataFetch
import com.sydato.module_common.fragment.GuideFragment
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.MeetingInvitation
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DateFormat

/** A personal meeting's details: its title, time, place and description, its guests, and the answer or owner actions. */
class AdHocSessionDetailsFragment : GuideFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The details views find their meeting through their context, the screen.
        val item = (requireActivity() as AdHocSessionDetailsContext).scheduleItem ?: return null
        val root = FrameLayout(requireContext())
        show(root, item)
        // Registration lasts as long as the view; onDestroyView undoes it.
        EventBus.getDefault().register(this)
        fetchMissing(root, item)
        return root
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun show(root: FrameLayout, item: AdHocScheduleItem) {
        // Cleared first because this runs again after fetches and edits. Inflating with attach set
        // puts the layout straight into root.
        root.removeAllViews()
        val view = layoutInflater.inflate(R.layout.fragment_adhoc_session_details, root, true)
        val time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        // In the guide's time zone, as the day lists show it.
        time.timeZone = guide.summary.dateTimeZone.toTimeZone()
        view.findViewById<TextView>(R.id.sessionName).text = item.title
        // A missing start or end is dropped, so one time shows alone and none shows empty.
        view.findViewById<TextView>(R.id.sessionTime).text = listOfNotNull(item.startTime, item.endTime).joinToString(" - ") { time.format(it) }
        view.findViewById<TextView>(R.id.sessionLocation).text = item.locationName
        view.findViewById<TextView>(R.id.sessionDescription).text = item.description
    }

    /**
     * The guests' views and the footer read the fetched attendees and the stored invitations. When
     * the organizer, a guest or the user's invitation is not on the phone yet, they are fetched
     * and the details are shown anew.
     */
    private fun fetchMissing(root: FrameLayout, item: AdHocScheduleItem) {
        val user = GlobalsUtil.CURRENT_USER ?: return
        // The organizer and every guest. Guest ids are stored as longs while attendees are looked
        // up by int.
        val people = listOfNotNull(item.userId) + item.guestList.map { it.guestId.toInt() }
        // The user's own attendee record is not needed.
        val attendeesMissing = people.any { it != user.id && AsyncTaskNetworkingDataFetch.getCachedAttendee(guide.productIdentifier, it) == null }
        val meetingId = item.meetingId
        // Only a guest of a meeting the server knows by id has an invitation to answer.
        val invitationMissing = item.userId != user.id && meetingId != null && ScheduleUtilKotlin.getMyRelevantMeetingInvitation(requireContext(), item) == null
        // Counts the fetches still running, 0 to 2. With none missing, done is never called and
        // the first drawing stands.
        var pending = (if (attendeesMissing) 1 else 0) + (if (invitationMissing) 1 else 0)
        val done = {
            if (--pending == 0 && view != null) {
                show(root, item)
            }
        }
        if (attendeesMissing) {
            AsyncTaskNetworkingDataFetch(requireContext(), false, guide) { done() }.execute()
        }
        if (invitationMissing) {
            // The answer may come after the screen was left.
            val appContext = requireContext().applicationContext
            RetrofitProvider.newBuilderApi(MeetingInvitationApi::class.java).getMeetingInvitations(meetingId!!)
                .enqueue(object : Callback<List<MeetingInvitation>> {
                    override fun onResponse(call: Call<List<MeetingInvitation>>, response: Response<List<MeetingInvitation>>) {
                        // A failed or empty answer stores nothing.
                        response.body()?.let { MeetingInvitationUtil.saveMeetingInvitationsAndClear(appContext, it) }
                        done()
                    }

                    override fun onFailure(call: Call<List<MeetingInvitation>>, t: Throwable) {
                        done()
                    }
                })
        }
    }

    /**
     * The meeting was edited: its details, guests and footer show and act on the stored meeting,
     * read once the form has also written the guests (it posts before).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdHocSessionUpdatedEvent) {
        // Nothing to update once the view is gone.
        val root = view as? FrameLayout ?: return
        val detailsContext = requireActivity() as AdHocSessionDetailsContext
        root.post {
            // An event for another meeting, or one arriving after the view was destroyed, is
            // ignored. On a match the screen's cached item is replaced as well, so later reads
            // through the screen get the new copy.
            ScheduleUtilKotlin.getAdHocScheduleItem(root.context, guide.guideId.toLong(), event.id)?.takeIf { it.id == detailsContext.scheduleItem?.id && view != null }?.let {
                detailsContext.scheduleItem = it
                show(root, it)
            }
        }
    }
}
