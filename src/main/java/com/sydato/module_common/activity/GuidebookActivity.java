package com.sydato.module_common.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's activities. */
public class GuidebookActivity extends AppCompatActivity {

    /** The extra that marks an activity opened from a link (gb://...) rather than from the app. */
    public static final String LAUNCHED_FROM_DEEP_LINK = "LaunchedFromDeepLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Whether the content draws under the status bar. */
    protected boolean isTranslucentStatus() {
        return false;
    }

    public boolean isLaunchedFromDeepLink() {
        return getIntent() != null && getIntent().getBooleanExtra(LAUNCHED_FROM_DEEP_LINK, false);
    }
}
