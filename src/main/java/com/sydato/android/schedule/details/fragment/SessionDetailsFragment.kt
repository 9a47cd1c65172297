/*
 * Shows a guide session's details and, for users allowed to verify attendance, the session tools
 * beneath them. getSessionDetailsContext loads the guide and session and wraps them with the
 * screen in a context. The layout is inflated with that context so its own views can reach the
 * session. onViewCreated then adds the tools fragment for the same guide and event ids.
 */
package com.sydato.android.schedule.details.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.Link
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext
import com.sydato.android.schedule.details.view.EventVideoHeaderView
import com.sydato.models.GBPermission
import com.sydato.module_common.fragment.ModuleFragment
import com.sydato.permissions.PermissionManager
import com.sydato.persistence.guideset.GuideSet
import org.joda.time.format.DateTimeFormat

/** A session's details: its video, name, time, place, track and description. */
class SessionDetailsFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = requireArguments()
        // A null context means the guide or session is not stored, and no view is made.
        val detailsContext = getSessionDetailsContext(requireActivity(), 0, args.getLong("guideId"), args.getLong(EVENT_ID), false)
            ?: return null
        // The details views find their session through their context.
        val view = inflater.cloneInContext(detailsContext).inflate(R.layout.fragment_session_details, container, false)
        val session = detailsContext.session
        // The session's local start and end times in the medium date-time style; a missing one is
        // dropped.
        val time = DateTimeFormat.mediumDateTime()
        view.findViewById<TextView>(R.id.sessionName).text = session.name
        view.findViewById<TextView>(R.id.sessionTime).text =
            listOfNotNull(session.localStart, session.localEnd).joinToString(" - ") { time.print(it) }
        // The location comes from the guide's own database. A session without one, or whose
        // location is not stored, hides the row.
        val location = session.locationId?.let { detailsContext.guide.getDatabase(detailsContext).session.guideLocationDao.load(it) }
        view.findViewById<TextView>(R.id.sessionLocation).apply {
            text = location?.name
            visibility = if (location == null) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.sessionDescription).text = detailsContext.description
        // The header gets the session's video address wrapped as a link, whatever that address
        // holds.
        view.findViewById<EventVideoHeaderView>(R.id.eventVideoHeader).initialize(Link(session.videoUrl))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Those who verify the guide's attendance get the session's tools.
        val args = requireArguments()
        // Only on a fresh start: after recreation the fragment manager restores the child itself,
        // and adding it again would show the tools twice.
        if (savedInstanceState == null && PermissionManager.getInstance().hasPermission(guide.productIdentifier, GBPermission.GUIDE_VERIFY_ATTENDEE)) {
            childFragmentManager.beginTransaction()
                .add(R.id.sessionTools, SessionToolsFragment.newInstance(args.getLong("guideId"), args.getLong(EVENT_ID)))
                .commit()
        }
    }

    companion object {
        const val EVENT_ID = "eventId"

        /** The details context of a guide's session, or null when the guide or session is not stored. */
        @JvmStatic
        fun getSessionDetailsContext(context: Context?, flags: Int, guideId: Long, eventId: Long, isAdHoc: Boolean): SessionDetailsContext? {
            // Personal meetings get no session context; their screen uses the ad hoc fragment.
            if (context == null || isAdHoc) {
                return null
            }
            // Only a downloaded guide has a database to load the session from.
            val guide = GuideSet.get().getDownloadedWithId(guideId.toInt()) ?: return null
            val session = guide.getDatabase(context).session.guideEventDao.load(eventId) ?: return null
            return SessionDetailsContext(context, guide, session)
        }
    }
}
