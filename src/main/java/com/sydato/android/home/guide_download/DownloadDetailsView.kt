/*
 * A row layout that shows a guide's download details and opens the guide in a native maps app when
 * the map or location row is tapped. onFinishInflate sets up the map and click listeners.
 * bindObject stores the data, passes it to the header, description, location and download button
 * children, and then either centres the map on the venue or hides it. A tap reads downloadData, so
 * bindObject must run before any click is handled.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.sydato.android.R
import com.sydato.android.mapview.LocationViewCompat
import com.sydato.android.util.GoogleMapsUtil
import com.sydato.bindableadapter.Bindable

class DownloadDetailsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), View.OnClickListener, Bindable<GuideDownloadData> {

    /**
     * Only bindObject sets this, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadData: GuideDownloadData

    private fun handleMapClick() {
        GoogleMapsUtil.startNativeMap(context, downloadData.guide)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.detailsLocation, R.id.locationMap -> handleMapClick()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val locationViewCompat = findViewById<LocationViewCompat>(R.id.locationMap)

        // The map is initialized here, once, before any bindObject call reaches setLocation.
        locationViewCompat.initialize(context)
        locationViewCompat.setOnClickListener(this)
        findViewById<DownloadLocationView>(R.id.detailsLocation).setOnClickListener(this)
    }

    override fun bindObject(data: GuideDownloadData) {
        this.downloadData = data

        findViewById<DownloadDetailsHeaderView>(R.id.detailsHeader).bindObject(data)
        findViewById<DownloadDescriptionView>(R.id.detailsDescription).bindObject(data)
        findViewById<DownloadLocationView>(R.id.detailsLocation).bindObject(data)

        findViewById<DownloadButton>(R.id.downloadButtonView).bindObject(data)

        // With no venue the map is set to GONE so it takes no space. The other branch sets VISIBLE
        // again, so a map hidden by an earlier bind reappears.
        if (data.guide.venue == null) {
            val locationView = findViewById<LocationViewCompat>(R.id.locationMap)

            locationView.visibility = View.GONE
        } else {
            val latitude = data.guide.venue.latitude
            val longitude = data.guide.venue.longitude
            val locationView = findViewById<LocationViewCompat>(R.id.locationMap)

            locationView.visibility = View.VISIBLE
            locationView.setLocation(latitude, longitude)
        }
    }
}
