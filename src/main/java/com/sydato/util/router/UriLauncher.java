/*
 * Turns an app address into an Intent and starts it: getIntent chooses the destination and start
 * does the launch. The address is classified by GuideUriParser's module, guide id and space uid.
 * The checks run in a fixed order: web, profile, magic link, space home, downloaded-guide screens,
 * then guide download. Anything left over raises LauncherNotFoundException. launch and
 * launchFromDeepLink differ only in the deep-link extra; both go through start, which turns a
 * missing receiving activity into the same checked exception.
 */
package com.sydato.util.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;
import com.sydato.android.app.activity.video.VideoActivity;
import com.sydato.android.attendance.activity.ValidateMagicLinkTokenActivity;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.home.HomeActivity;
import com.sydato.android.home.guide_download.DownloadExtras;
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity;
import com.sydato.android.identity.IdentityActivity;
import com.sydato.android.session_verification.AttendanceRecordActivity;
import com.sydato.android.session_verification.AttendanceVerificationActivity;
import com.sydato.android.session_verification.EmailVerificationActivity;
import com.sydato.module_common.GuideParams;
import com.sydato.module_common.activity.GuidebookActivity;
import com.sydato.persistence.guideset.GuideSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's addresses: gb://space/{uid}[/home/?page=search] opens the home screen in that
 * space (on Find guides), gb://profile opens the user's profile, gb://magic-link/?token={token}
 * (the mailed sign-in link) validates its token, gb://guide/{guideId} opens a
 * downloaded guide or the download of another,
 * gb://guide/{guideId}/{module}/?key=value opens the module's screen with the guide's
 * {@link GuideParams} and the query's values as string extras, and web addresses open in the
 * browser.
 */
public class UriLauncher {

    /** gb://profile: the signed-in user's profile. */
    private static final String PROFILE = "profile";

    /** gb://magic-link/?token={token}: the sign-in link mailed to an invited address. */
    private static final String MAGIC_LINK = "magic-link";

    /** Each guide module shown as a screen of its own, by module name. */
    private static final Map<String, Class<? extends Activity>> GUIDE_MODULES = new HashMap<>();

    static {
        GUIDE_MODULES.put("attendee-badge", IdentityActivity.class);
        GUIDE_MODULES.put("attendance-record", AttendanceRecordActivity.class);
        GUIDE_MODULES.put("attendance-verification", AttendanceVerificationActivity.class);
        GUIDE_MODULES.put("verify-attendance", EmailVerificationActivity.class);
        GUIDE_MODULES.put("poi", PoiDetailsActivity.class);
        GUIDE_MODULES.put("video", VideoActivity.class);
    }

    /**
     * Checked, so every caller must decide what an address that nothing opens should do. The
     * message carries the address.
     */
    public static class LauncherNotFoundException extends Exception {
        public LauncherNotFoundException(String uri) {
            super("Nothing opens " + uri);
        }
    }

    public static void launch(String uri, Context context) throws LauncherNotFoundException {
        start(getIntent(uri, context), context, uri);
    }

    public static void launchFromDeepLink(String uri, Context context) throws LauncherNotFoundException {
        start(getIntent(uri, context).putExtra(GuidebookActivity.LAUNCHED_FROM_DEEP_LINK, true), context, uri);
    }

    /**
     * A Context that is not an Activity has no task to start into, so the new-task flag is added.
     * From an activity, the target joins the current task.
     */
    private static void start(Intent intent, Context context, String uri) throws LauncherNotFoundException {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new LauncherNotFoundException(uri);
        }
    }

    /**
     * Can be called on its own to get the Intent without starting it. It throws rather than
     * returning null when no case matches.
     */
    public static Intent getIntent(String uri, Context context) throws LauncherNotFoundException {
        String module = GuideUriParser.module(uri);
        if (GuideUriParser.WEB.equals(module)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        if (PROFILE.equals(module)) {
            return UserProfileActivity.getIntent(context, 0);
        }
        if (MAGIC_LINK.equals(module)) {
            return ValidateMagicLinkTokenActivity.makeIntent(context, Uri.parse(uri).getQueryParameter("token"));
        }
        // Guide ids below zero are treated as naming no guide. Such an address with a space uid
        // opens that space's home screen; its page query is passed along, or null when absent.
        int guideId = GuideUriParser.guideId(uri);
        String spaceUid = GuideUriParser.spaceUid(uri);
        if (guideId < 0 && spaceUid != null) {
            return HomeActivity.makeIntent(context, spaceUid, Uri.parse(uri).getQueryParameter("page"));
        }
        // Guide screens open only for guides held in GuideSet. A module address for a guide that
        // is not held falls through. Unless it is the bare guide module, it ends in the exception.
        if (guideId >= 0 && GuideSet.get().contains(guideId)) {
            GuideParams params = new GuideParams(GuideUriParser.spaceUid(uri), guideId);
            if (GuideUriParser.GUIDE.equals(module)) {
                return ContainerActivity.makeIntent(context, params);
            }
            Class<? extends Activity> activity = GUIDE_MODULES.get(module);
            if (activity != null) {
                Intent intent = new Intent(context, activity);
                params.setAsExtras(intent);
                Uri parsed = Uri.parse(uri);
                // Each query value is put in as a String extra, never parsed. For example, ?id=5
                // gives an extra id holding the text 5, so receivers must read it as a string.
                for (String key : parsed.getQueryParameterNames()) {
                    intent.putExtra(key, parsed.getQueryParameter(key));
                }
                return intent;
            }
        }
        // Only a bare guide address for a guide missing from GuideSet reaches here with the guide
        // module. It opens the download screen with empty download extras.
        if (guideId >= 0 && GuideUriParser.GUIDE.equals(module)) {
            return FetchGuideDetailsActivity.makeIntent(context, guideId, new DownloadExtras(null, null));
        }
        throw new LauncherNotFoundException(uri);
    }
}
