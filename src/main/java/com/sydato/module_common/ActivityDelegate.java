/*
 * Defines the activity lifecycle calls that an activity hands on to helpers; each method matches
 * the platform callback of the same name. ActivityObservable implements it to pass each call to
 * every registered delegate. Observer gives empty defaults, so a helper overrides only the calls
 * it needs. The two boolean calls let one delegate stop the call from reaching the rest.
 */
package com.sydato.module_common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives an activity's lifecycle calls. Views and helpers register one on
 * {@code ObservableActivity.activityObservable} to take part in them.
 */
public interface ActivityDelegate {

    /**
     * savedInstanceState is null on a first start, as in the platform callback.
     */
    void onCreate(Bundle savedInstanceState);

    void onPostCreate(Bundle savedInstanceState);

    /** Returns true when the result was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Returns true when the press was consumed. */
    boolean onBackPressed();

    void onConfigurationChanged(Configuration newConfiguration);

    /**
     * grantResults lines up index by index with permissions, as in the platform callback.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPause();

    void onResume();

    void onDestroy();

    /**
     * All delegates write into the same outState bundle, so their keys must not clash with each
     * other's or with the activity's.
     */
    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /** A delegate that does nothing; subclasses override the calls they need. */
    class Observer implements ActivityDelegate {

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Returning false lets ActivityObservable pass the result on to the next delegate.
            return false;
        }

        @Override
        public boolean onBackPressed() {
            // Returning false leaves the back press to the next delegate.
            return false;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfiguration) {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
        }
    }
}
