/*
 * Base for themed linear layouts. It applies ThemeManager.THEME through applyTheme on every
 * attach, and applyTheme does nothing here, so each subclass chooses what to colour.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.theme.ThemeManager

/** A LinearLayout that takes the current theme when it is attached. */
open class GBLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), AppThemeThemeable {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyTheme(ThemeManager.THEME)
    }

    override fun applyTheme(theme: AppTheme) {
    }
}
