/*
 * Fills a day header. The label gives the date as weekday, month name and year, with the weekday
 * in a medium sans-serif face and the rest, from the comma on, in the app_bgd_text_sub colour. The
 * child DayView shows the same date in SELECTED mode at text size 14.
 */
package com.sydato.android.schedule.picker.ui.day

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.schedule.picker.ui.DayView
import com.sydato.ui.util.AppThemeUtil
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class SingleDayView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    fun setDate(date: LocalDate) {
        val formatter = DateTimeFormat.forPattern("EEEE, MMMM yyyy")
        val dateString = date.toString(formatter)

        val indexOfComma = dateString.indexOf(",")
        val spannable = SpannableStringBuilder(dateString)
        val typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        val colorSpan: ForegroundColorSpan =
            ForegroundColorSpan(AppThemeUtil.getColor(context, R.color.app_bgd_text_sub))

        // Spans split at the comma: for a weekday named Monday the comma sits at index 6, so
        // characters 0..5 get the medium face and index 6 to the end gets the colour.
        spannable.setSpan(
            TypefaceSpan("sans-serif-medium"), 0,
            indexOfComma,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            colorSpan, indexOfComma,
            dateString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.dayLabel).text = spannable



        findViewById<DayView>(R.id.dayView).setDate(date, DayView.Mode.SELECTED, false)
        findViewById<DayView>(R.id.dayView).setDateTextSize(14f)
    }
}
