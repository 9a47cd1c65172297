/*
 * Converts a location between the form's model and the guide's location entity in both directions,
 * copying id, name and description.
 */
package com.sydato.android.schedule.adhoc.util

import com.sydato.android.model.Location
import com.sydato.persistence.guide.GuideLocation

/**
 * Converts between the form's location and the guide location the picker shows.
 */
object LocationConversionUtil {

    /**
     * Null gives null; otherwise a new entity is filled in, with nothing else set on it.
     */
    fun convertLocationToGuideLocation(location: Location?): GuideLocation? {
        return location?.let {
            GuideLocation().apply {
                id = it.id
                name = it.name
                description = it.description
            }
        }
    }

    fun convertGuideLocationToLocation(location: GuideLocation?): Location? {
        return location?.let { Location(it.id, it.name, it.description) }
    }
}
