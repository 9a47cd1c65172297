package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.theme.ThemeManager

/** A FrameLayout that takes the current theme's background when it is attached. */
open class ChameleonGBFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), AppThemeThemeable {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyTheme(ThemeManager.THEME)
    }

    override fun applyTheme(theme: AppTheme) {
        setBackgroundColor(theme[ThemeColor.APP_BGD])
    }
}
