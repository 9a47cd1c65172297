/*
 * Tints a plain view's background with the picker background colour after ColorUtil shifts it by
 * percentTo255Scale(10). The colour is kept in pickerBgd, which starts from the picker_bgd
 * resource and is later replaced by the theme's PICKER_BGD entry, and is pushed to
 * backgroundTintList once inflation finishes and again on each applyTheme.
 */
package com.sydato.android.schedule.picker.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.sydato.android.R
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.util.ColorUtil

class DragHandleView(context: Context, attrs: AttributeSet) : View(context, attrs), AppThemeThemeable {
    var pickerBgd: Int = ColorUtil.lightenOrDarkenColorByAmount(
        ContextCompat.getColor(context, R.color.picker_bgd), ColorUtil.percentTo255Scale(10) * 1.0f
    )

    override fun applyTheme(theme: AppTheme) {
        pickerBgd =
            ColorUtil.lightenOrDarkenColorByAmount(theme[ThemeColor.PICKER_BGD] as Int, ColorUtil.percentTo255Scale(10) * 1.0f)
        backgroundTintList = ColorStateList.valueOf(pickerBgd)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The tint is read from pickerBgd when inflation finishes, and again on each applyTheme.
        backgroundTintList = ColorStateList.valueOf(pickerBgd)
    }

    /**
     * Returning false means the view never consumes a touch, so every gesture goes on to the views
     * behind it; the suppression covers the missing performClick call.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
