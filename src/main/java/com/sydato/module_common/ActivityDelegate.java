package com.sydato.module_common;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives an {@link com.sydato.module_common.activity.ObservableActivity}'s lifecycle callbacks,
 * so that views and helpers can react to them without the activity knowing each one.
 */
public interface ActivityDelegate {

    void onResume();

    void onPostCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Returns true when the result was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /** A delegate that does nothing: subclasses override the callbacks they need. */
    class Observer implements ActivityDelegate {

        @Override
        public void onResume() {
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
