/*
 * Sets its background to the theme's APP_BGD, both when ThemeManager walks the tree and on every
 * attach. On attach it uses ThemeManager.THEME as it is at that moment.
 */
package com.sydato.ui.themeable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydato.models.ThemeColor;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.AppThemeThemeable;
import com.sydato.ui.theme.ThemeManager;

/** A frame of the app's themed views: it takes the current theme's background when attached. */
public class ChameleonGBFrameLayout extends FrameLayout implements AppThemeThemeable {

    public ChameleonGBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme(ThemeManager.THEME);
    }

    @Override
    public void applyTheme(AppTheme theme) {
        // The theme must not be null here, because it is read without a check.
        setBackgroundColor(theme.get(ThemeColor.APP_BGD));
    }
}
