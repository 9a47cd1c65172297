/*
 * Defines the menu calls an activity hands on to helpers. Only onOptionsItemSelected returns a
 * value, so only an options selection can stop at one delegate.
 */
package com.sydato.module_common;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

/** Takes part in an activity's options and context menus; registered on its menuObservable. */
public interface MenuDelegate {

    void onCreateOptionsMenu(Menu menu);

    void onCreateContextMenu(ContextMenu menu);

    void onContextItemSelected(MenuItem item);

    /** Returns true when the item was handled. */
    boolean onOptionsItemSelected(MenuItem item);
}
