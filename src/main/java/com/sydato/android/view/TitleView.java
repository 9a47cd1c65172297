/*
 * create() builds the title in the action bar's themed context and installs it as the bar's custom
 * view in place of the standard title. refresh() sets the text from the GuideActivity's guide and
 * the menu item store keyed by that guide's id. The view has no listeners of its own, so refresh()
 * must be called again whenever the drawer opens or closes or the current item changes.
 */
package com.sydato.android.view;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sydato.android.R;
import com.sydato.module_common.activity.GuideActivity;
import com.sydato.persistence.MenuItemsPersistence;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.guide.GuideMenuItem;

/**
 * The guide screen's toolbar title: the guide's name while the menu drawer is open, otherwise the
 * name of the menu item shown.
 */
public class TitleView extends AppCompatTextView {

    private final AppCompatActivity activity;

    /**
     * Private, so every title is made through create().
     */
    private TitleView(Context context, AppCompatActivity activity) {
        super(context);
        this.activity = activity;
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        setTextColor(getResources().getColor(R.color.navbar_icon_primary));
        setSingleLine();
    }

    /** A title put in the activity's action bar. */
    public static TitleView create(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without an action bar the view is still built from the activity, but nothing here places
        // it on screen.
        Context context = actionBar != null ? actionBar.getThemedContext() : activity;
        TitleView titleView = new TitleView(context, activity);
        if (actionBar != null) {
            // The built-in title is hidden so that only this view shows a title.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        return titleView;
    }

    public void refresh() {
        GuideActivity guideActivity = activity instanceof GuideActivity ? (GuideActivity) activity : null;
        // Outside a GuideActivity, or before its guide is set, the text stays as it was.
        if (guideActivity == null || guideActivity.guide == null) {
            return;
        }
        DrawerLayout drawer = activity.findViewById(R.id.folder);
        MenuItemsPersistence menuItems = Persistence.MENU_ITEMS_PERSISTENCE.get(guideActivity.guideId);
        GuideMenuItem item = menuItems == null ? null : menuItems.getCurrentItem();
        // A missing drawer counts as closed.
        boolean drawerOpen = drawer != null && drawer.isDrawerOpen(Gravity.START);
        // Example: with the drawer open, the guide's name is shown; closed with a current item,
        // the item's name; closed with no item, the guide's name again.
        setText(drawerOpen || item == null ? guideActivity.guide.getName() : item.getName());
    }
}
