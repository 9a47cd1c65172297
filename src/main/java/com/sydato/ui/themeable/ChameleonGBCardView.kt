/*
 * A card whose applyTheme sets the background to CARD_BGD. GBCardView calls it on attach with the
 * current theme.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

/** A card that takes the theme's card colour. */
open class ChameleonGBCardView(context: Context, attrs: AttributeSet?) : GBCardView(context, attrs), AppThemeThemeable {

    override fun applyTheme(theme: AppTheme?) {
        // A null theme leaves the card's colour unchanged.
        theme?.let { setCardBackgroundColor(it.get(ThemeColor.CARD_BGD)) }
    }
}
