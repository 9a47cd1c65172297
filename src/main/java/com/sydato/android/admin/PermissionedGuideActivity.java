/*
 * A guide screen that asks the PermissionManager to reload the guide's permissions every time it
 * comes back to the foreground.
 */
package com.sydato.android.admin;

import com.sydato.module_common.activity.GuideActivity;
import com.sydato.permissions.PermissionManager;

/**
 * A guide screen for a user who holds one of the guide's admin permissions; the screen listens for
 * the loss of its permission through the PermissionManager.
 */
public class PermissionedGuideActivity extends GuideActivity {

    /** Returning to the screen asks the backend again, so a withdrawn permission is heard of. */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while no guide is loaded on this screen.
        if (guide != null) {
            PermissionManager.getInstance().loadPermissions(guide);
        }
    }
}
