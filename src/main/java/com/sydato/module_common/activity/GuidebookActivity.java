package com.sydato.module_common.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.AppThemeThemeable;

/**
 * Base of the app's activities. A translucent-status activity draws under the status bar; one
 * that uses the chameleon gives the current space's colours to each themeable view it shows.
 */
public class GuidebookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (usesChameleon()) {
            applyTheme(getWindow().getDecorView(), SpacesManager.get().getCurrentSpace().getTheme());
        }
    }

    private static void applyTheme(View view, AppTheme theme) {
        if (view instanceof AppThemeThemeable) {
            ((AppThemeThemeable) view).applyTheme(theme);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme);
            }
        }
    }

    protected boolean isTranslucentStatus() {
        return false;
    }

    protected boolean usesChameleon() {
        return true;
    }
}
