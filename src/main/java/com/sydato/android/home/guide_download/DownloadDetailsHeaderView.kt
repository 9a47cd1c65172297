/*
 * Binds the download sheet's header from the guide: its name, and a date line built from the start
 * and end date strings, parsed by DateUtil and printed in a month, day, year pattern.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.bindableadapter.Bindable
import com.sydato.util.DateUtil
import org.joda.time.format.DateTimeFormat

/** The download sheet's head: the guide's name and dates. */
class DownloadDetailsHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        val guide = data.guide
        findViewById<TextView>(R.id.detailsName).text = guide.name
        val dates = findViewById<TextView>(R.id.detailsDates)
        // Without a start date the date line is hidden, even if an end date exists.
        if (TextUtils.isEmpty(guide.startDate)) {
            dates.visibility = View.GONE
        } else {
            val format = DateTimeFormat.forPattern("MMM d, yyyy")
            var text = format.print(DateUtil.builderTimeStringToDateTime(guide.startDate))
            // An evergreen guide, or one without an end date, shows only the start; otherwise the
            // line reads start, dash, end.
            if (!guide.isEvergreen && !TextUtils.isEmpty(guide.endDate)) {
                text += " - " + format.print(DateUtil.builderTimeStringToDateTime(guide.endDate))
            }
            dates.text = text
            dates.visibility = View.VISIBLE
        }
    }
}
