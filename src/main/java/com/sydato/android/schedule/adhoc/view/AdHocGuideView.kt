/*
 * Shows one guide as a framed icon next to its name, for display in the ad hoc event screens.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.home.view.GuideIconView
import com.sydato.persistence.guideset.guide.Guide

class AdHocGuideView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    /**
     * Sets the guide and the frame on the same icon view, then sets the title text.
     */
    fun bindGuide(guide: Guide) {
        findViewById<GuideIconView>(R.id.guideImage).setGuide(guide)
        findViewById<GuideIconView>(R.id.guideImage).setImageHasFrame(true)
        findViewById<TextView>(R.id.title).text = guide.name
    }
}
