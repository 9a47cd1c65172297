/*
 * Shows the location chosen for a session, or an empty prompt when none is chosen. Tapping the
 * empty row opens the location picker for a result. selectedLocation holds the choice as a
 * GuideLocation, converted from and back to Location through LocationConversionUtil, and update
 * switches the row between its summary and its empty state. initiate and update look up child
 * views, so they must run after inflation.
 */
package com.sydato.android.schedule.adhoc.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.model.Location
import com.sydato.android.schedule.adhoc.activity.AdHocLocationSelectActivity
import com.sydato.android.schedule.adhoc.util.LocationConversionUtil
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.guide.GuideLocation

class AdHocWhereView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    /**
     * The delegate is given this view so it can react to the picker's result.
     */
    private val activityDelegate: ActivityDelegate.Observer = AdHocWhereActivityDelegate(context, this)

    internal var selectedLocation: GuideLocation? = null

    private fun setSelectedLocation(location: Location?) {
        this.selectedLocation = LocationConversionUtil.convertLocationToGuideLocation(location)
        update()
    }

    private fun toggleState(isEmpty: Boolean) {
        // Only the empty row is clickable, so a filled row ignores taps until it is cleared.
        isClickable = isEmpty
        val summaryVisibility: Int = if (isEmpty) GONE else VISIBLE
        val emptyStateVisibility: Int = if (isEmpty) VISIBLE else GONE
        findViewById<TextView>(R.id.name).visibility = summaryVisibility
        findViewById<TextView>(R.id.description).visibility = summaryVisibility
        findViewById<ImageView>(R.id.clear).visibility = summaryVisibility
        findViewById<TextView>(R.id.hint).visibility = emptyStateVisibility
        findViewById<ImageView>(R.id.chevron).visibility = emptyStateVisibility
        findViewById<ImageView>(R.id.locationPin).visibility = emptyStateVisibility
    }

    internal fun update() {
        this.selectedLocation?.let {
            // A name that is null or "" counts as no selection: a location named "" with
            // description "Hall" still shows the empty state.
            if (!it.name.isNullOrEmpty()) {
                toggleState(false)
                findViewById<TextView>(R.id.name).text = selectedLocation?.name
                findViewById<TextView>(R.id.name).visibility = View.VISIBLE
                if (!it.description.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.description).text = selectedLocation?.description
                    findViewById<TextView>(R.id.description).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.description).visibility = View.GONE
                }
                // Returning here skips the empty-state fallback below.
                return
            }
        }
        toggleState(true)
    }

    fun getCurrentLocation(): Location? {
        return LocationConversionUtil.convertGuideLocationToLocation(selectedLocation)
    }

    fun initiate(currentLocation: Location?, guideId: Long) {
        setOnClickListener {
            // Listen for the selection result when the host activity supports it
            (this.context as? ObservableActivity)?.activityObservable?.register(activityDelegate)
            (this.context as Activity).startActivityForResult(AdHocLocationSelectActivity.makeIntent(context, guideId), AdHocLocationSelectActivity.LOCATION_REQUEST_CODE)
        }
        // After the listener, which makes the row clickable, so a filled row is made unclickable.
        setSelectedLocation(currentLocation)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(R.id.clear).setOnClickListener {
            // Clearing calls update, which shows the empty state and makes the row clickable
            // again.
            selectedLocation = null
            update()
        }
    }
}
