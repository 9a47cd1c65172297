package com.sydato.module_common.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/** The app's activity base. */
public class GuidebookActivity extends AppCompatActivity {

    /** Extra that marks a screen as opened from a deep link. */
    public static final String LAUNCHED_FROM_DEEP_LINK = "LaunchedFromDeepLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** True when the screen was opened from a deep link. */
    public boolean isLaunchedFromDeepLink() {
        return getIntent() != null && getIntent().getBooleanExtra(LAUNCHED_FROM_DEEP_LINK, false);
    }

    /** Screens drawn under a translucent status bar return true. */
    protected boolean isTranslucentStatus() {
        return false;
    }
}
