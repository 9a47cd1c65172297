/*
 * Shows one guide as a search result row, built on GuideRowView. bindObject lets the base row bind
 * first, then sets the space badge, the action button label, the secondary date line and the
 * accessibility description from the same guide. The subtitle icon and text come from the guide's
 * location, and the date line appears only when the guide has both a location and a date. Tapping
 * the row or its action button opens the details view, and the list's delegate calls
 * setKeylineMargin to line the divider up with the text column.
 */
package com.sydato.android.home.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.home.feed.view.GuideRowView
import com.sydato.android.home.view.NonInterceptingTextView
import com.sydato.android.spaces.view.SpaceIconView
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.Keyline
import com.sydato.ui.util.DrawableUtil
import com.sydato.util.DateUtil

import org.joda.time.format.DateTimeFormat

class GuideSearchItemView(context: Context, attrs: AttributeSet) : GuideRowView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnClickListener(null)
        // The action button and the whole row both open the details view.
        findViewById<ComponentButton>(R.id.guideAction).setOnClickListener { presentDetailsView() }
        setOnClickListener { presentDetailsView() }
    }

    override fun getSubtitleIcon(guide: HomeGuide): Drawable? {
        return if (guideHasLocation(guide)) {
            DrawableUtil.createVectorDrawable(context,
                R.drawable.ic_pin_filled_12)
        } else null
    }

    override fun setSubtitleText(text: String?) {
        subtitle.text = text
    }

    override fun onClick() {
        presentDetailsView()
    }

    override fun getSubtext(guide: HomeGuide): String? {
        return if (guideHasLocation(guide)) {
            getLocationString(guide)
        } else null
    }

    override fun updatePill() {}

    fun setKeylineMargin(isMargin: Boolean) {
        val params = findViewById<Keyline>(R.id.keyline).layoutParams as FrameLayout.LayoutParams
        // True indents the keyline to the start of the text column, and false runs it edge to
        // edge.
        params.leftMargin = if (isMargin) getMarginStart() else 0
        findViewById<Keyline>(R.id.keyline).layoutParams = params
    }

    private fun getMarginStart(): Int {
        val contentContainerParams = findViewById<View>(R.id.guideItem).findViewById<LinearLayout>(R.id.contentContainer).layoutParams as FrameLayout.LayoutParams
        val contentParams = findViewById<View>(R.id.guideItem).findViewById<LinearLayout>(R.id.content).layoutParams as LinearLayout.LayoutParams
        // The text column starts after both the content container's start margin and the inner
        // content's start margin, so the inset is their sum.
        return contentContainerParams.marginStart + contentParams.marginStart
    }

    private fun setContentDescription(guide: HomeGuide) {
        setContentDescription(guide.name)
    }

    private fun updateActionButton(guide: HomeGuide) {
        // A guide whose id is found in guideSet gets the Open label, and any other guide gets Get.
        if (guideSet.contains(guide.id)) {
            findViewById<ComponentButton>(R.id.guideAction).setText(R.string.OPEN_BUTTON)
        } else {
            findViewById<ComponentButton>(R.id.guideAction).setText(R.string.GET)
        }
    }

    private fun updateSecondarySubtext(guide: HomeGuide) {
        // The date line is shown only when the guide has both a location and a date, and every
        // other combination hides it.
        if (!guideHasLocation(guide) && guideHasDate(guide)) {
            findViewById<LinearLayout>(R.id.secondarySubtitleContainer).visibility = View.GONE
        } else if (guideHasDate(guide)) {
            if (guideHasEndDate(guide)) {
                findViewById<NonInterceptingTextView>(R.id.secondarySubtitle).text = getDateRange(guide)
            } else {
                findViewById<NonInterceptingTextView>(R.id.secondarySubtitle).text = getDate(guide)
            }
            findViewById<LinearLayout>(R.id.secondarySubtitleContainer).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.secondarySubtitleContainer).visibility = View.GONE
        }
    }

    private fun guideHasEndDate(guide: HomeGuide): Boolean {
        // An evergreen guide never counts as having an end date, even when one is stored.
        return !guide.isEvergreen && !TextUtils.isEmpty(guide.endDate)
    }

    private fun getDate(guide: HomeGuide): String {
        // Prints the start date as abbreviated month, day, comma and four-digit year.
        val formatter = DateTimeFormat.forPattern("MMM' 'd', 'yyyy")
        return formatter.print(DateUtil.builderTimeStringToDateTime(guide.startDate))
    }

    private fun getDateRange(guide: HomeGuide): String {
        val start = DateUtil.builderTimeStringToDateTime(guide.startDate)
        val end = DateUtil.builderTimeStringToDateTime(guide.endDate)
        // A start and end on the same calendar day collapse to a single date.
        if (start.withTimeAtStartOfDay() == end.withTimeAtStartOfDay()) {
            return getDate(guide)
        }
        var startFormatter = DateTimeFormat.forPattern("MMM' 'd")
        var endFormatter = DateTimeFormat.forPattern("d', 'yyyy")
        val sameMonthFormatter = DateTimeFormat.forPattern("MMM' 'd")
        val startDefaultFormatter = DateTimeFormat.forPattern("MMM' 'd', 'yyyy")
        val defaultFormatter = DateTimeFormat.forPattern("MMM' 'd', 'yyyy")
        // There are three layouts. Different years print the full date on both sides. The month
        // branch drops the year from the start only. Otherwise the start shows month and day and
        // the end only day and year, giving month, start day, dash, end day, year.
        if (start.year != end.year) {
            startFormatter = defaultFormatter
            endFormatter = startFormatter
        } else if (start.monthOfYear() != end.monthOfYear()) {
            startFormatter = sameMonthFormatter
            endFormatter = startDefaultFormatter
        }
        return startFormatter.print(start) + " - " + endFormatter.print(end)
    }

    private fun updateSpace(guide: HomeGuide?) {
        if (guide == null || guide.spaces == null || guide.spaces.isEmpty()) {
            findViewById<LinearLayout>(R.id.spaceContainer).visibility = View.GONE
        } else {
            val space = spaceResolver.resolveOptimalSpace(guide)
            // A guide resolved to the space the user is already in needs no badge, so the
            // container stays hidden.
            if (space.uid == SpacesManager.get().currentSpace.uid) {
                findViewById<LinearLayout>(R.id.spaceContainer).visibility = View.GONE
            } else {
                findViewById<SpaceIconView>(R.id.spaceIcon).setSpace(space)
                findViewById<TextView>(R.id.spaceName).text = space.name
                findViewById<LinearLayout>(R.id.spaceContainer).visibility = View.VISIBLE
            }
        }
    }

    override fun bindObject(guide: HomeGuide) {
        // Calls the base binding before the search-specific updates, all driven by the same guide.
        super.bindObject(guide)
        updateSpace(guide)
        updateActionButton(guide)
        updateSecondarySubtext(guide)
        setContentDescription(guide)
    }
}
