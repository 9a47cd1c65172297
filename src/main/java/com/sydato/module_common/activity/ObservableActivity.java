/*
 * Hands every lifecycle and result callback on to one ActivityObservable, so delegates registered
 * on it can act in the activity's lifecycle without subclassing it. Most callbacks run the
 * superclass first and the delegates second. onDestroy reverses that order, and onBackPressed asks
 * the delegates first and falls back to the default only when none consumed the press. onCreate
 * also colours the status bar from the current space's theme unless the screen is translucent.
 */
package com.sydato.module_common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sydato.models.ThemeColor;
import com.sydato.module_common.ActivityObservable;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.ui.util.ColorUtil;

/** An activity that hands its lifecycle calls on to the delegates registered on it. */
public class ObservableActivity extends GuidebookActivity {

    /**
     * Public, so delegates can be registered from outside; final, so the instance that receives
     * the calls never changes.
     */
    public final ActivityObservable activityObservable = new ActivityObservable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityObservable.onCreate(savedInstanceState);
        if (!isTranslucentStatus()) {
            // Takes the theme colour named by getStatusBarThemeColor, shifts it by
            // getStatusBarColorFactor through ColorUtil, and sets the result on the status bar;
            // translucent screens keep their bar as it is.
            int color = SpacesManager.get().getCurrentSpace().getTheme().get(getStatusBarThemeColor());
            getWindow().setStatusBarColor(ColorUtil.lightenOrDarkenColorByAmount(color, getStatusBarColorFactor(), true));
        }
    }

    /** The theme colour that the status bar takes, shifted by {@link #getStatusBarColorFactor()}. */
    protected ThemeColor getStatusBarThemeColor() {
        return ThemeColor.NAVBAR_BGD;
    }

    /**
     * The default amount of 0.1 is passed to ColorUtil in onCreate. Subclasses override it to
     * shift the colour more, less or not at all.
     */
    protected float getStatusBarColorFactor() {
        return 0.1f;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        activityObservable.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityObservable.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        activityObservable.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // True from the observable means a delegate consumed the press, so the default back
        // handling is not run.
        if (!activityObservable.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        activityObservable.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityObservable.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityObservable.onPause();
    }

    @Override
    protected void onDestroy() {
        // Delegates hear of the destroy before the superclass runs, which is the reverse of every
        // other callback here.
        activityObservable.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        activityObservable.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        activityObservable.onRestoreInstanceState(savedInstanceState);
    }
}
