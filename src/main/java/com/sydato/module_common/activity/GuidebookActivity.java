/*
 * Lays the window under a translucent status bar when a subclass asks for it, and tints the
 * window's themeable views with the current space's theme each time the content view changes.
 * Subclasses turn these on or off through two hooks that the base reads: isTranslucentStatus in
 * onCreate and usesChameleon in onContentChanged. isLaunchedFromDeepLink reads a boolean extra
 * from the launching intent.
 */
package com.sydato.module_common.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.ui.theme.ThemeManager;

/** The app's activity base. */
public class GuidebookActivity extends AppCompatActivity {

    /** Extra that marks a screen as opened from a deep link. */
    public static final String LAUNCHED_FROM_DEEP_LINK = "LaunchedFromDeepLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses opt in by overriding the hook; ObservableActivity reads the same hook and
        // skips its status bar colour when it returns true.
        if (isTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** A screen that uses the chameleon gives the current space's colours to its themeable views. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (usesChameleon()) {
            // Android calls onContentChanged after every setContentView, so a screen that replaces
            // its content is re-tinted each time.
            ThemeManager.applyTheme(getWindow().getDecorView(), SpacesManager.get().getCurrentSpace().getTheme());
        }
    }

    protected boolean usesChameleon() {
        return true;
    }

    /** True when the screen was opened from a deep link. */
    public boolean isLaunchedFromDeepLink() {
        // A null intent or a missing extra both give false.
        return getIntent() != null && getIntent().getBooleanExtra(LAUNCHED_FROM_DEEP_LINK, false);
    }

    /** Screens drawn under a translucent status bar return true. */
    protected boolean isTranslucentStatus() {
        return false;
    }
}
