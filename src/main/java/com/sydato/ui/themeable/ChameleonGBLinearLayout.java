/*
 * Overrides the empty applyTheme of GBLinearLayout to set ROW_BGD as the background, so every
 * attach and every tree walk recolours the row.
 */
package com.sydato.ui.themeable;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.models.ThemeColor;
import com.sydato.ui.theme.AppTheme;

/** A list row that takes the theme's row colour. */
public class ChameleonGBLinearLayout extends GBLinearLayout {

    public ChameleonGBLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyTheme(AppTheme theme) {
        setBackgroundColor(theme.get(ThemeColor.ROW_BGD));
    }
}
