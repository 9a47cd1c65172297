/*
 * Passes an activity's lifecycle calls to registered ActivityDelegates, in the order they
 * registered. It is itself an ActivityDelegate, so it can sit as a single delegate inside another
 * observable. Each call loops over a copy of the list, so a delegate can register or unregister
 * during a call, and the change takes effect from the next call.
 */
package com.sydato.module_common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegates registered on an activity; the activity hands each lifecycle call on to them.
 * Back presses and activity results go to the delegates in turn until one consumes them.
 */
public class ActivityObservable extends ActivityDelegate.Observer {

    /**
     * Registration order is call order, so it decides which delegate gets the first chance at a
     * back press or an activity result.
     */
    private final List<ActivityDelegate> delegates = new ArrayList<>();

    public void register(ActivityDelegate delegate) {
        // contains uses equals, so a delegate equal to one already registered is not added again
        // and gets each call only once.
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void unregister(ActivityDelegate delegate) {
        // Removes the first equal entry; a delegate that was never registered is ignored.
        delegates.remove(delegate);
    }

    private List<ActivityDelegate> snapshot() {
        // Each call makes a fresh copy, because a delegate that unregisters itself during the loop
        // would otherwise make the ArrayList iterator throw ConcurrentModificationException.
        return new ArrayList<>(delegates);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityDelegate delegate : snapshot()) {
            // The first true wins: with delegates A then B, if A handles the request code, B is
            // never asked.
            if (delegate.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        for (ActivityDelegate delegate : snapshot()) {
            if (delegate.onBackPressed()) {
                return true;
            }
        }
        // Reached when no delegate consumed the back press, including when none is registered.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onConfigurationChanged(newConfiguration);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        for (ActivityDelegate delegate : snapshot()) {
            // Void calls reach every delegate; none of them can stop the rest.
            delegate.onPause();
        }
    }

    @Override
    public void onResume() {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Delegates are not removed here; each stays registered after onDestroy unless it
        // unregisters itself.
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (ActivityDelegate delegate : snapshot()) {
            // Delegates write into the same bundle in turn, so a later delegate's key overwrites
            // an earlier one with the same name.
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ActivityDelegate delegate : snapshot()) {
            delegate.onRestoreInstanceState(savedInstanceState);
        }
    }
}
