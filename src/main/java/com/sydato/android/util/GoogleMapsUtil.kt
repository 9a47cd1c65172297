/*
 * Builds a geo: link for a guide's venue and hands it to whatever app handles map views.
 */
package com.sydato.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sydato.persistence.home.HomeGuide

object GoogleMapsUtil {

    /** Opens the device's map app at the guide's venue. */
    @JvmStatic
    fun startNativeMap(context: Context, guide: HomeGuide) {
        val venue = guide.venue
        // The label falls back to the guide's name when the venue has none, and is encoded so its
        // characters can't break the query.
        val uri = Uri.parse("geo:${venue.latitude},${venue.longitude}?q=${venue.latitude},${venue.longitude}(${Uri.encode(venue.name ?: guide.name)})")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
