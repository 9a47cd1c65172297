/*
 * Attaches an overflow menu to the guide header's icon. Each tap builds a new popup with one item,
 * which asks UpdateManager to check the guide for updates in the activity's space.
 */
package com.sydato.android.app.activity.container;

import android.widget.ImageView;
import android.widget.PopupMenu;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.updatemanager.UpdateManager;

/** The guide header's overflow menu: check the backend for a newer version of the guide now. */
public class GuideHeaderMenuPopup {

    private final ImageView anchor;

    public GuideHeaderMenuPopup(ImageView anchor) {
        this.anchor = anchor;
    }

    public void bind(Guide guide, ContainerActivity activity) {
        anchor.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(activity, anchor);
            menu.getMenu().add(0, R.id.checkForUpdates, 0, R.string.CHECK_FOR_UPDATES);
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.checkForUpdates) {
                    // spaceUid is read when the item is picked, so it carries the activity's value
                    // at that moment, not at bind time.
                    UpdateManager.getInstance().checkForUpdate(guide, activity.spaceUid, true);
                    return true;
                }
                return false;
            });
            menu.show();
        });
    }
}
