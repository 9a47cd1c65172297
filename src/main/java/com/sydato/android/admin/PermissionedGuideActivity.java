package com.sydato.android.admin;

import com.sydato.module_common.activity.GuideActivity;

/**
 * A guide screen for a user who holds one of the guide's admin permissions; the screen listens for
 * the loss of its permission through the PermissionManager.
 */
public class PermissionedGuideActivity extends GuideActivity {
}
