/*
 * Adds a toolbar action item by id, or reuses the one already there, so building the menu again
 * does not duplicate it.
 */
package com.sydato.ui.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/** Builds toolbar menu items. */
public final class MenuUtil {

    private MenuUtil() {
    }

    /** An always-shown item with an icon; the menu's own item when it already has one with the id. */
    public static MenuItem buildMenuItem(Menu menu, Context context, int itemId, int order, @StringRes int title,
                                         @DrawableRes int icon) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            item = menu.add(Menu.NONE, itemId, order, title);
        }
        // Icon and action mode are set on every call, but order and title are set only when the
        // item is first added.
        item.setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
}
