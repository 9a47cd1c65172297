/*
 * Binds one GuideDownloadData and shows the venue's known fields in a single text, one field per
 * line.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.bindableadapter.Bindable

/** The guide's venue on the download sheet: its name and address; hidden without a venue. */
class DownloadLocationView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        val venue = data.guide.venue
        visibility = if (venue == null) View.GONE else View.VISIBLE
        // When the venue is null, the text is emptied as well as hidden, so no old venue stays
        // after a rebind. Any null field is left out instead of leaving a blank line.
        text = listOfNotNull(venue?.name, venue?.address).joinToString("\n")
    }
}
