package com.sydato.util.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sydato.android.home.HomeActivity;

import java.util.List;

/** Opens the app's own {@code gb://} links. */
public class UriLauncher {

    /** A link that no screen of the app opens. */
    public static class LauncherNotFoundException extends Exception {
        public LauncherNotFoundException(String uri) {
            super("No launcher for " + uri);
        }
    }

    /**
     * The intent that opens the link:
     * {@code gb://space/<uid>[/home/?page=<page>]} opens the home screen in that space, on the page.
     */
    public static Intent getIntent(String uri, Context context) throws LauncherNotFoundException {
        Uri parsed = Uri.parse(uri);
        List<String> path = parsed.getPathSegments();
        if ("gb".equals(parsed.getScheme()) && "space".equals(parsed.getHost()) && path.size() >= 1) {
            return HomeActivity.makeIntent(context, path.get(0), parsed.getQueryParameter("page"));
        }
        throw new LauncherNotFoundException(uri);
    }

    public static void launch(String uri, Context context) {
        try {
            context.startActivity(getIntent(uri, context));
        } catch (LauncherNotFoundException e) {
            Log.w("UriLauncher", e.getMessage());
        }
    }
}
