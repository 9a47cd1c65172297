/*
 * Loads a guide's menu items once, sorted by rank and then id, and tracks navigation through them.
 * setCurrentItem pushes the item being left onto a back stack, and previousItem pops it. Until an
 * item is chosen, the current item is the home item. The admin flag is only stored here for
 * callers.
 */
package com.sydato.persistence;

import android.content.Context;

import com.sydato.persistence.guide.DaoSession;
import com.sydato.persistence.guide.GuideMenuItem;
import com.sydato.persistence.guide.GuideMenuItemDao;
import com.sydato.util.router.FragmentResolver;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * A guide's menu items, in menu order, with the item the guide shows now and the items shown
 * before it (for back).
 */
public class MenuItemsPersistence {

    private final List<GuideMenuItem> items;
    private final Deque<Long> history = new ArrayDeque<>();
    private Long currentId;
    private boolean userIsAdmin;

    public MenuItemsPersistence(DaoSession session) {
        // Items are read once here, so later changes to the database are not seen by this
        // instance. Equal ranks fall back to id order, which keeps the order stable.
        items = session.getGuideMenuItemDao().queryBuilder()
                .orderAsc(GuideMenuItemDao.Properties.Rank, GuideMenuItemDao.Properties.Id)
                .list();
    }

    public List<GuideMenuItem> getItems() {
        return items;
    }

    public GuideMenuItem getItem(long itemId) {
        for (GuideMenuItem item : items) {
            // This is a linear scan, and an id not in the menu gives null.
            if (item.getId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * The first item of the menu that shows inside the guide, shown when the guide opens; the first
     * item when none does; 0 when the menu is empty.
     */
    public long getHomeId() {
        for (GuideMenuItem item : items) {
            if (FragmentResolver.canResolve(item.getUrl(), null)) {
                return item.getId();
            }
        }
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    public GuideMenuItem getCurrentItem() {
        // Before any setCurrentItem, currentId is null and the home item is current. An id that is
        // no longer in the menu gives null.
        return getItem(currentId == null ? getHomeId() : currentId);
    }

    public void setCurrentItem(long itemId) {
        GuideMenuItem current = getCurrentItem();
        // Choosing the item already shown adds no history entry. For example, with home 5,
        // selecting 8 and then 8 again leaves the history as [5], and one previousItem returns to
        // 5.
        if (current != null && current.getId() != itemId) {
            history.push(current.getId());
        }
        currentId = itemId;
    }

    /** Goes back to the item shown before; false when there is none. */
    public boolean previousItem() {
        if (history.isEmpty()) {
            return false;
        }
        // Going back does not record the item being left. Repeated calls walk down the stack until
        // it is empty, and there is no forward step.
        currentId = history.pop();
        return true;
    }

    /** An item is selectable when its content shows inside the guide, as a fragment. */
    public boolean isSelectable(Context context, GuideMenuItem item) {
        return item != null && FragmentResolver.canResolve(item.getUrl(), context);
    }

    public void setUserIsAdmin(boolean userIsAdmin) {
        this.userIsAdmin = userIsAdmin;
    }

    public boolean isUserAdmin() {
        return userIsAdmin;
    }
}
