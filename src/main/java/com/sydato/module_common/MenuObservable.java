/*
 * Passes menu calls to registered MenuDelegates in registration order. Each call loops over a copy
 * of the list, so delegates can register or unregister during a call.
 */
package com.sydato.module_common;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/** The menu delegates registered on an activity; a selected item goes to them until one handles it. */
public class MenuObservable implements MenuDelegate {

    private final List<MenuDelegate> delegates = new ArrayList<>();

    public void register(MenuDelegate delegate) {
        // contains uses equals, so registering the same delegate twice adds it only once.
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void unregister(MenuDelegate delegate) {
        delegates.remove(delegate);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // Every delegate adds its items to the same menu, one after another.
        for (MenuDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        for (MenuDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onCreateContextMenu(menu);
        }
    }

    @Override
    public void onContextItemSelected(MenuItem item) {
        for (MenuDelegate delegate : new ArrayList<>(delegates)) {
            // Unlike an options selection, a context selection goes to every delegate, because
            // MenuDelegate gives no way to report it as handled.
            delegate.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (MenuDelegate delegate : new ArrayList<>(delegates)) {
            // The first delegate that returns true ends the loop; if none does, false lets the
            // activity handle the item.
            if (delegate.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
