/*
 * Keeps the global session state in step as users sign in and out and as guides open. Signing in
 * and signing out both write the stored token and the global current user, then post a sticky
 * CurrentUserUpdatedEvent so that late subscribers also see the change. Permissions are loaded for
 * the open guide on sign-in and cleared on sign-out. Because sign-in reads GlobalsUtil.GUIDE,
 * permissions load at that point only if onGuideOpen has already run.
 */
package com.sydato.android.util;

import com.sydato.persistence.guideset.guide.Guide;
import android.content.Context;

import com.sydato.android.attendance.util.RegisterUserManager;
import com.sydato.attendees.AsyncTaskNetworkingDataFetch;
import com.sydato.persistence.guideset.GuideSet;

import com.sydato.models.User;
import com.sydato.permissions.PermissionManager;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.util.eventbus.CurrentUserUpdatedEvent;

/** Changes of the app's state that several parts react to. */
public class AppStateUtil {

    /** A user signed in with the token (JWT) the backend gave them. */
    public static void onUserSignedIn(String jwt, User user, Context context) {
        // Stored with a "JWT " prefix, so readers get the value in that scheme form rather than
        // the bare token.
        BaseSessionState.getInstance().setData("JWT " + jwt);
        GlobalsUtil.CURRENT_USER = user;
        // Posted after CURRENT_USER is set, so subscribers that read it see the new user.
        new CurrentUserUpdatedEvent().postSticky();
        if (GlobalsUtil.GUIDE != null) {
            PermissionManager.getInstance().loadPermissions(GlobalsUtil.GUIDE);
        }
    }

    public static void onUserSignedOut(Context context) {
        BaseSessionState.getInstance().setData(null);
        GlobalsUtil.CURRENT_USER = null;
        new CurrentUserUpdatedEvent().postSticky();
        PermissionManager.getInstance().clear();
    }

    /** The guide is now the one open; the signed-in user's attendee record in it is fetched. */
    public static void onGuideOpen(Context context, Guide guide) {
        GlobalsUtil.GUIDE = guide;
        // GUIDE_ID is taken from the same guide, so the two globals always agree after this call.
        GlobalsUtil.GUIDE_ID = guide.getGuideId();
        RegisterUserManager.get().refreshAttendeeCache(guide);
    }

    /**
     * Asks the backend again whether the current user is publicly listed among the guide's
     * attendees (the attendee fetch records it in CurrentUserPublicVisibilityEvents).
     */
    public static void checkPublicVisibilityForGuide(Context context, long guideId) {
        // The id is narrowed to int for the lookup, and a guide that is not downloaded is skipped
        // silently.
        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        if (guide != null) {
            // The result callback does nothing; the outcome is carried by the fetch's own side
            // effects.
            new AsyncTaskNetworkingDataFetch(context, false, guide, result -> { }).execute();
        }
    }
}
