package com.sydato.module_common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Hands an activity's lifecycle calls and results on to the registered delegates. */
public class ActivityObservable {

    private final List<ActivityDelegate> delegates = new ArrayList<>();

    public void register(ActivityDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void unregister(ActivityDelegate delegate) {
        delegates.remove(delegate);
    }

    private List<ActivityDelegate> snapshot() {
        return new ArrayList<>(delegates);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityDelegate delegate : snapshot()) {
            if (delegate.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean onBackPressed() {
        for (ActivityDelegate delegate : snapshot()) {
            if (delegate.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onPostCreate(savedInstanceState);
        }
    }

    public void onResume() {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onResume();
        }
    }

    public void onPause() {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onPause();
        }
    }

    public void onDestroy() {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onRestoreInstanceState(savedInstanceState);
        }
    }
}
