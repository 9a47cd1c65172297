/*
 * Sizes and fills a guide header row: setUp scales the guide icon from a given image size and
 * shows it next to the guide's name, making both child views visible.
 */
package com.sydato.android.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sydato.android.R
import com.sydato.persistence.guideset.guide.Guide

class GuideTitleView(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {
    fun setUp(guide: Guide, guideImageSize: Int) {
        val photoSize = (guideImageSize * .24f).toInt()
        val guideImage = findViewById<GuideIconView>(R.id.guideImage)
        guideImage.setGuide(guide)
        guideImage.setImageHasFrame(false)
        guideImage.layoutParams.width = photoSize
        // The height is 83% of the width. For a guideImageSize of 500, the width is 120 and the
        // height is 99 after truncation.
        guideImage.layoutParams.height = (photoSize * .83f).toInt()
        guideImage.visibility = View.VISIBLE
        val guideTitle = findViewById<TextView>(R.id.guideTitle)
        guideTitle.text = guide.name
        guideTitle.visibility = View.VISIBLE
    }
}
