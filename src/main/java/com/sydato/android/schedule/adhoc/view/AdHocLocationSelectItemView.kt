/*
 * One row in a location picker. It binds a guide location's name and optional description, and
 * posts a selection event on the default EventBus when tapped.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.schedule.adhoc.GuideLocationSelectedEvent
import com.sydato.bindableadapter.Bindable
import com.sydato.persistence.guide.GuideLocation
import org.greenrobot.eventbus.EventBus

class AdHocLocationSelectItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), Bindable<GuideLocation> {

    override fun bindObject(location: GuideLocation) {
        with(findViewById<TextView>(R.id.name)) { text = location.name }

        // A null or empty description hides its TextView. A non-empty one makes it visible again,
        // which matters when a reused row held a location without one.
        if (location.description.isNullOrEmpty()) {
            with(findViewById<TextView>(R.id.description)) { visibility = View.GONE }
        } else {
            with(findViewById<TextView>(R.id.description)) { visibility = View.VISIBLE }
            with(findViewById<TextView>(R.id.description)) { text = location.description }
        }

        // The listener is replaced on every bind, so a reused row always posts the location it
        // shows now.
        setOnClickListener {
            EventBus.getDefault().post(GuideLocationSelectedEvent(location))
        }
    }
}
