/*
 * Base for themed relative layouts, with one constructor for code and one for inflation. It
 * applies ThemeManager.THEME through applyTheme on every attach, and applyTheme does nothing here,
 * so each subclass chooses what to colour.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.theme.ThemeManager

/** A RelativeLayout that takes the current theme when it is attached. */
open class GBRelativeLayout : RelativeLayout, AppThemeThemeable {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyTheme(ThemeManager.THEME)
    }

    override fun applyTheme(theme: AppTheme) {
    }
}
