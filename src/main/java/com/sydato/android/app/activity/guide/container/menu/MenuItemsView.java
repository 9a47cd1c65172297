/*
 * Builds one text row per menu item of the open guide, read from persistence on each refresh, plus
 * an invite row for admins. A tap reports the item's id to the listener, then posts a menu event.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.guideinvite.activity.AdminGuideInviteActivity;
import com.sydato.android.messaging.event.MenuEvent;
import com.sydato.module_common.activity.GuideActivity;
import com.sydato.persistence.MenuItemsPersistence;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.guide.GuideMenuItem;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/** The rows of the guide's menu; the item shown now is the selected row. */
public class MenuItemsView extends LinearLayout {

    public interface ItemListener {
        void onItemClicked(long itemId);
    }

    /**
     * Read when a row is tapped, not when it is built, so a listener set after refresh still gets
     * the clicks; null just skips the report.
     */
    private ItemListener itemListener;

    public MenuItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    private GuideActivity activity() {
        // Unwraps the view's context to its activity; a host that is not a GuideActivity makes the
        // cast throw.
        return (GuideActivity) FragmentComponentManager.findActivity(getContext());
    }

    /** Lays out a row a menu item, marking the current one, and for an admin the guide's invite. */
    public void refresh() {
        // Every refresh starts from no rows, so calling it again never duplicates items; a missing
        // menu leaves the view empty.
        removeAllViews();
        GuideActivity activity = activity();
        MenuItemsPersistence menuItems = Persistence.MENU_ITEMS_PERSISTENCE.get(activity.guideId);
        if (menuItems == null) {
            return;
        }
        GuideMenuItem current = menuItems.getCurrentItem();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (GuideMenuItem item : menuItems.getItems()) {
            TextView row = (TextView) inflater.inflate(R.layout.view_menu_item, this, false);
            row.setText(item.getName());
            // Only the row whose id equals the current item's id is selected; with no current
            // item, none is.
            row.setSelected(current != null && current.getId() == item.getId());
            row.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClicked(item.getId());
                }
                new MenuEvent().post();
            });
            addView(row);
        }
        if (menuItems.isUserAdmin()) {
            TextView invite = (TextView) inflater.inflate(R.layout.view_menu_item, this, false);
            invite.setText(R.string.ADMIN_INVITE_TITLE);
            // The guide id is narrowed to int for the invite screen.
            invite.setOnClickListener(v -> AdminGuideInviteActivity.start(getContext(), (int) activity.guideId));
            addView(invite);
        }
    }
}
