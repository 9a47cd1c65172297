/*
 * A text view that stands in for a map: it takes the map placeholder background and writes the
 * location as latitude and longitude text.
 */
package com.sydato.android.mapview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.android.R
import java.util.Locale

/**
 * A place on a map. The map itself can't be had here, so it shows the place's coordinates on the
 * map's placeholder.
 */
class LocationViewCompat(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun initialize(context: Context) {
        setBackgroundResource(R.drawable.bg_map_placeholder)
    }

    fun setLocation(latitude: Double, longitude: Double) {
        // Locale.US keeps the dot as the decimal mark, so 52.520008, 13.404954 shows as "52.52001,
        // 13.40495".
        text = String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
    }
}
