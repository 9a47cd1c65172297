/*
 * A DrawerLayout that drops touch interception when its parent class throws
 * IllegalArgumentException. It also hands the back key's release to a listener that may consume it
 * before the normal handling.
 */
package com.sydato.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that survives the touch-index faults of nested scrolling children, and lets a
 * listener take the back key before the open drawer closes.
 */
public class HackyDrawerLayout extends DrawerLayout {

    public interface Listener extends DrawerLayout.DrawerListener {
        /** Returns true when the back press was consumed. */
        boolean onBackPressed(HackyDrawerLayout drawerLayout);
    }

    private Listener listener;

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One listener is registered at a time: the old one is removed from the drawer listeners
     * before the new one is added, and null just clears it.
     */
    public void setListener(Listener listener) {
        if (this.listener != null) {
            removeDrawerListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            addDrawerListener(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is checked on key up; when there is no listener or it returns false, DrawerLayout's
        // own handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null && listener.onBackPressed(this)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
