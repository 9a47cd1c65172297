/*
 * Sets the colours of a star badge when it is inflated: the outer circle takes the app background
 * colour, the inner circle the organizer primary colour, and the star is tinted black.
 */
package com.sydato.ui.component

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.sydato.ui.R
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil

class StarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<ImageView>(R.id.outerCircle).imageTintList = ColorStateList.valueOf(AppThemeUtil.getColor(context, R.color.app_bgd))
        findViewById<ImageView>(R.id.innerCircle).imageTintList = ColorStateList.valueOf(AppThemeUtil.getColor(context, R.color.organizer_primary))
        // The black is given 0.4 alpha, so the star blends into the inner circle.
        findViewById<ImageView>(R.id.star).imageTintList = ColorStateList.valueOf(ColorUtil.adjustAlpha(AppThemeUtil.getColor(context, R.color.black), .4f))
    }

}
