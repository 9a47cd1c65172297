/*
 * The guide screen's drawer container, which reacts to the user's registration state and
 * permissions. Once attached, it posts a GuideSetupNotNeededEvent when no registration is pending.
 * addPermissionListener registers for the admin and attendee-verification permissions, applies
 * their known values at once and then reloads them. onPermissionChanged turns each change into a
 * menu update or a one-time notice, and removePermissionListener undoes the registration.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.attendance.util.RegisterUserManager;
import com.sydato.android.privacy.GuideSetupNotNeededEvent;
import com.sydato.android.session_verification.AttendanceManagerRoleGrantedActivity;
import com.sydato.models.GBPermission;
import com.sydato.module_common.activity.GuideActivity;
import com.sydato.permissions.PermissionManager;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/** The guide's screen: its content with the menu drawer at the start edge. */
public class DrawerContainerView extends ContainerView {

    public DrawerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout preview has no activity or managers, so nothing below runs there.
        if (isInEditMode()) {
            return;
        }
        // Without a registration to wait for, the guide's setup is settled now.
        RegisterUserManager registerUserManager = RegisterUserManager.get();
        if (!registerUserManager.shouldRegisterUser(GlobalsUtil.GUIDE)) {
            // An attendee id of -1 means no attendee, and then both ids are sent as null.
            boolean attendee = registerUserManager.getAttendeeId() != -1L;
            new GuideSetupNotNeededEvent(
                    attendee ? registerUserManager.getAttendeeId() : null,
                    attendee ? registerUserManager.getAccountId() : null).postSticky();
        }
    }

    /**
     * On opening and returning to the guide: what the user holds shows (also what changed while the
     * screen was away, e.g. at a sign-in), and the backend is asked again.
     */
    public void addPermissionListener(String productIdentifier) {
        PermissionManager permissions = PermissionManager.getInstance();
        permissions.addPermissionListener(this, productIdentifier, GBPermission.MOBILE_ADMIN);
        permissions.addPermissionListener(this, productIdentifier, GBPermission.GUIDE_VERIFY_ATTENDEE);
        // Applies the values already known before loadPermissions runs, so the menu is right
        // without waiting for the backend.
        onPermissionChanged(GBPermission.MOBILE_ADMIN, permissions.hasPermission(productIdentifier, GBPermission.MOBILE_ADMIN));
        onPermissionChanged(GBPermission.GUIDE_VERIFY_ATTENDEE,
                permissions.hasPermission(productIdentifier, GBPermission.GUIDE_VERIFY_ATTENDEE));
        permissions.loadPermissions(guide());
    }

    /**
     * An admin gets the invite in the menu (as ContainerView records, on the guide's menu also before
     * the view is attached); a new attendance manager is told so, once.
     */
    @Override
    public void onPermissionChanged(GBPermission permission, boolean granted) {
        Guide guide = guide();
        if (permission == GBPermission.MOBILE_ADMIN) {
            // The admin flag goes into the guide's persisted menu items first, so the refresh that
            // follows reads it.
            Persistence.MENU_ITEMS_PERSISTENCE.get(guide.getGuideId()).setUserIsAdmin(granted);
            ((MenuView) findViewById(R.id.scroll_view)).refreshItems();
        } else if (permission == GBPermission.GUIDE_VERIFY_ATTENDEE && granted
                && AttendanceManagerRoleGrantedActivity.shouldShow(getContext(), guide, GlobalsUtil.CURRENT_USER)) {
            AttendanceManagerRoleGrantedActivity.start(getContext(), guide, GlobalsUtil.CURRENT_USER);
        }
    }

    private Guide guide() {
        // Unwraps Hilt's context wrapper to reach the hosting GuideActivity; the view must live
        // inside one.
        return ((GuideActivity) FragmentComponentManager.findActivity(getContext())).guide;
    }

    public void removePermissionListener() {
        PermissionManager.getInstance().removePermissionListener(this);
    }
}
