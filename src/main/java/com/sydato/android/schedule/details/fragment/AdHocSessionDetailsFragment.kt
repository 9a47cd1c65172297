package com.sydato.android.schedule.details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.AdHocSessionDetailsContext
import com.sydato.module_common.fragment.GuideFragment
import java.text.DateFormat

/** A personal meeting's details: its title, time, place and description, its guests, and the answer or owner actions. */
class AdHocSessionDetailsFragment : GuideFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The details views find their meeting through their context, the screen.
        val item = (requireActivity() as AdHocSessionDetailsContext).scheduleItem ?: return null
        val view = inflater.inflate(R.layout.fragment_adhoc_session_details, container, false)
        val time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        view.findViewById<TextView>(R.id.sessionName).text = item.title
        view.findViewById<TextView>(R.id.sessionTime).text = listOfNotNull(item.startTime, item.endTime).joinToString(" - ") { time.format(it) }
        view.findViewById<TextView>(R.id.sessionLocation).text = item.locationName
        view.findViewById<TextView>(R.id.sessionDescription).text = item.description
        return view
    }
}
