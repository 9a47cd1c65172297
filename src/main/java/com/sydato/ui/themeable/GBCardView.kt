/*
 * Base for themed cards. On attach it checks whether the runtime class implements
 * AppThemeThemeable and, only if so, applies ThemeManager.THEME, so a plain GBCardView is left
 * untouched.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.theme.ThemeManager

/** A CardView that, when it is themeable, takes the current theme when it is attached. */
open class GBCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (this as? AppThemeThemeable)?.applyTheme(ThemeManager.THEME)
    }
}
