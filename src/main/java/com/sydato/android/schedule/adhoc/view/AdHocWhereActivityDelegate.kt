/*
 * Listens for the location picker's result and puts the chosen location into the form's location
 * row, then redraws that row.
 */
package com.sydato.android.schedule.adhoc.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sydato.android.schedule.adhoc.activity.AdHocLocationSelectActivity
import com.sydato.module_common.ActivityDelegate
import com.sydato.persistence.guide.GuideLocation

/**
 * Puts the location that the picker returns into the form's location row.
 */
class AdHocWhereActivityDelegate(private val context: Context, private val view: AdHocWhereView) : ActivityDelegate.Observer() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false so that another observer can take them.
        if (requestCode != AdHocLocationSelectActivity.LOCATION_REQUEST_CODE) {
            return false
        }
        // A cancelled pick returns true but keeps the previous location. A missing or wrongly
        // typed extra clears it.
        if (resultCode == Activity.RESULT_OK) {
            view.selectedLocation = data?.getSerializableExtra(AdHocLocationSelectActivity.LOCATION_KEY) as? GuideLocation
            view.update()
        }
        return true
    }
}
