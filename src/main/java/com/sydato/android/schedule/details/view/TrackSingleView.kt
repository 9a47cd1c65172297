/*
 * Shows a session's track as a colored circle next to its name, but only when the session has
 * exactly one colored track; otherwise the view is gone. The lookup runs on each attach: it reads
 * the session and guide from the hosting SessionDetailsContext and loads tracks through the
 * guide's database. It then wraps them as filter items, and a click opens the schedule for the
 * chosen track.
 */
package com.sydato.android.schedule.details.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext
import com.sydato.android.schedule.ScheduleActivity
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.Persistence
import com.sydato.ui.component.filter.FilterItem
import com.sydato.ui.component.filter.GuideTrackFilterItem
import com.sydato.ui.themeable.GBLinearLayout
import com.sydato.util.DimensionUtil

class TrackSingleView(context: Context, attrs: AttributeSet) : GBLinearLayout(context, attrs), View.OnClickListener {
    lateinit var track: FilterItem

    /**
     * Falls back to white when Color.parseColor throws on an unparseable hex value. It reads
     * track, so it may only be used after track has been assigned.
     */
    private val color: Int
        get() {
            try {
                return Color.parseColor(track.colorHexValue)
            } catch (exception: Exception) {
                return Color.WHITE
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requires the view's context to be a SessionDetailsContext; any other context makes this
        // cast throw.
        val activityContext = context as SessionDetailsContext
        val db = Persistence.GUIDE_SESSION.get(activityContext.guide.id)
        val tracks = ScheduleUtil.getColoredTracks(activityContext.session, db.guideTrackDao)
        val trackFilterItems = ArrayList<FilterItem>()
        for (track in tracks) {
            GuideTrackFilterItem(track).let {
                trackFilterItems.add(it)
            }
        }
        // With zero or several tracks, track is not assigned. The click listener is installed only
        // in this branch, so onClick runs only once track has been set here.
        if (trackFilterItems.size == 1) {
            track = trackFilterItems[0]
            visibility = View.VISIBLE

            findViewById<TextView>(R.id.name).text = track.title
            val icon = findViewById<ImageView>(R.id.icon)
            val drawable = TrackCircleBuilder(activityContext, color, DimensionUtil.dpToPx(activityContext, 16f)).build()
            icon.setImageDrawable(drawable)

            setOnClickListener(this)
        } else {
            visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        ScheduleActivity.start(context, track)
    }

}
