package com.sydato.util.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.module_common.GuideParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the app's links: gb:// deep links go to the screen they name, http(s) links to the
 * browser.
 */
public class UriLauncher {

    /** gb://guide/{guideId}/{screen}, with an optional trailing slash and query. */
    private static final Pattern GUIDE_SCREEN = Pattern.compile("gb://guide/(\\d+)/([\\w-]+)/?(\\?.*)?");

    public static class LauncherNotFoundException extends Exception {
        public LauncherNotFoundException(String uri) {
            super("No screen opens " + uri);
        }
    }

    public static void launch(String uri, Context context) {
        try {
            Intent intent = getIntent(uri, context);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (LauncherNotFoundException e) {
            android.util.Log.w("UriLauncher", e.getMessage());
        }
    }

    public static Intent getIntent(String uri, Context context) throws LauncherNotFoundException {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new Intent(Intent.ACTION_VIEW, parsed);
        }
        Matcher guideScreen = GUIDE_SCREEN.matcher(uri);
        if (guideScreen.matches()) {
            String activity = guideScreenActivity(guideScreen.group(2));
            if (activity != null) {
                Intent intent = new Intent().setClassName(context, activity);
                new GuideParams(Long.parseLong(guideScreen.group(1))).setAsExtras(intent);
                return intent;
            }
        }
        throw new LauncherNotFoundException(uri);
    }

    private static String guideScreenActivity(String screen) {
        switch (screen) {
            case "attendee-badge":
                return "com.sydato.android.identity.IdentityActivity";
            default:
                return null;
        }
    }
}
