package com.sydato.module_common.activity;

import android.os.Bundle;

import com.sydato.models.ThemeColor;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.ui.util.ColorUtil;

/**
 * An activity whose status bar takes a colour of the current space's theme, shifted by a factor.
 */
public class ObservableActivity extends GuidebookActivity {

    public static final String EXTRA_LAUNCHED_FROM_DEEP_LINK = "LaunchedFromDeepLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTranslucentStatus()) {
            int color = SpacesManager.get().getCurrentSpace().getTheme().get(getStatusBarThemeColor());
            getWindow().setStatusBarColor(ColorUtil.lightenOrDarkenColorByAmount(color, getStatusBarColorFactor(), true));
        }
    }

    protected ThemeColor getStatusBarThemeColor() {
        return ThemeColor.NAVBAR_BGD;
    }

    protected float getStatusBarColorFactor() {
        return 0.2f;
    }

    /** Whether a deep link opened this screen. */
    public boolean isLaunchedFromDeepLink() {
        return getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_DEEP_LINK, false);
    }
}
