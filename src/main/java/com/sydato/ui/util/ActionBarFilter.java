/*
 * Adds or reuses a menu item with id no_action, gives it a search icon and a new SearchView as its
 * collapsible action view, and relays expand, collapse and every text change to one Listener.
 * onCreateOptionsMenu should run after the menu is inflated, so that an item already present is
 * reused rather than added twice. Each callback reads the listener field when it fires, so the
 * listener can be set or replaced at any time.
 */
package com.sydato.ui.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;

import com.sydato.ui.R;

/**
 * A search item for the toolbar (id {@code R.id.no_action}) that expands into a search field and
 * reports its text as it is typed.
 */
public class ActionBarFilter {
    private final Context context;
    @StringRes
    private final int hint;
    private Listener listener;

    public ActionBarFilter(Context context, @StringRes int hint) {
        this.context = context;
        this.hint = hint;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // An item from the inflated menu keeps its place. When there is none, the item is added
        // with the hint string as its title.
        MenuItem item = menu.findItem(R.id.no_action);
        if (item == null) {
            item = menu.add(Menu.NONE, R.id.no_action, Menu.NONE, hint);
        }
        item.setIcon(R.drawable.ic_search_24);
        // COLLAPSE_ACTION_VIEW makes a tap expand the icon into the SearchView and fire the expand
        // listener.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // A new SearchView is created on every call, so a rebuilt menu starts with an empty query.
        SearchView searchView = new SearchView(context);
        searchView.setQueryHint(context.getString(hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) {
                    listener.filter(newText);
                }
                return true;
            }
        });
        item.setActionView(searchView);
        // Both callbacks return true, which lets the item expand and collapse.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (listener != null) {
                    listener.expand();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (listener != null) {
                    listener.collapse();
                }
                return true;
            }
        });
    }

    public interface Listener {
        void collapse();

        void expand();

        void filter(String query);
    }
}
