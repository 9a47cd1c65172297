/*
 * Recolours a Material snackbar from ThemeManager.THEME as it stands at call time. A snackbar
 * themed before setCurrentTheme keeps the older colours.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.sydato.models.ThemeColor;
import com.sydato.ui.theme.ThemeManager;

/** Colours a snackbar with the current theme. */
public final class SnackbarThemeUtil {

    private SnackbarThemeUtil() {
    }

    public static void themeSnackbar(Context context, Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(ThemeManager.THEME.get(ThemeColor.APP_BGD_TEXT_MAIN));
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // The message view is found by the library's id. If the snackbar layout lacks it, only the
        // background and the action colour change.
        if (text != null) {
            text.setTextColor(ThemeManager.THEME.get(ThemeColor.APP_BGD));
        }
        snackbar.setActionTextColor(ThemeManager.THEME.get(ThemeColor.BUTTON_PRIMARY_BGD));
    }
}
