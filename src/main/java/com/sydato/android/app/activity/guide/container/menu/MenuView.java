/*
 * Scrolls a single MenuItemsView built in code, and passes listener changes and refreshes on to
 * it.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/** The guide's menu in the drawer, scrolling. */
public class MenuView extends NestedScrollView {

    private final MenuItemsView itemsView;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsView = new MenuItemsView(context, null);
        addView(itemsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemListener(MenuItemsView.ItemListener listener) {
        // Rebuilds the rows as well, so setting the listener also fills the menu.
        itemsView.setItemListener(listener);
        itemsView.refresh();
    }

    public void refreshItems() {
        itemsView.refresh();
    }

    /** Shows the menu as it stands after the current item changed. */
    public void refreshFolder() {
        itemsView.refresh();
        // Back to the top, since the rebuilt list may be shorter than the spot the user had
        // scrolled to.
        scrollTo(0, 0);
    }

    /** The menu has no folders to step up out of; false leaves the back press to others. */
    public boolean up() {
        return false;
    }
}
