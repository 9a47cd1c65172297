package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.attendance.util.RegisterUserManager;
import com.sydato.android.privacy.GuideSetupNotNeededEvent;
import com.sydato.models.GBPermission;
import com.sydato.permissions.PermissionManager;
import com.sydato.persistence.util.GlobalsUtil;

/** The guide's screen: its content with the menu drawer at the start edge. */
public class DrawerContainerView extends ContainerView {

    public DrawerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Without a registration to wait for, the guide's setup is settled now.
        RegisterUserManager registerUserManager = RegisterUserManager.get();
        if (!registerUserManager.shouldRegisterUser(GlobalsUtil.GUIDE)) {
            boolean attendee = registerUserManager.getAttendeeId() != -1L;
            new GuideSetupNotNeededEvent(
                    attendee ? registerUserManager.getAttendeeId() : null,
                    attendee ? registerUserManager.getAccountId() : null).postSticky();
        }
    }

    public void addPermissionListener(String productIdentifier) {
        PermissionManager.getInstance().addPermissionListener(this, productIdentifier, GBPermission.MOBILE_ADMIN);
    }

    public void removePermissionListener() {
        PermissionManager.getInstance().removePermissionListener(this);
    }
}
