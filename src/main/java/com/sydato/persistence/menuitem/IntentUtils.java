/*
 * shouldLaunchWithYoutubeApp checks a menu item's URL and whether the YouTube app is installed.
 * launchWithYoutubeApp then sends a VIEW intent limited to that package and reports whether it
 * started.
 */
package com.sydato.persistence.menuitem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.persistence.guide.GuideMenuItem;

/** Opens menu items that point at YouTube in the YouTube app. */
public final class IntentUtils {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private IntentUtils() {
    }

    /** The item points at YouTube and the YouTube app is installed. */
    public static boolean shouldLaunchWithYoutubeApp(Context context, GuideMenuItem item) {
        String url = item.getUrl();
        return url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"))
                && context.getPackageManager().getLaunchIntentForPackage(YOUTUBE_PACKAGE) != null;
    }

    /** Returns false when the YouTube app could not open the item. */
    public static boolean launchWithYoutubeApp(Context context, GuideMenuItem item) {
        // setPackage stops the system from offering a browser or a chooser. If YouTube cannot take
        // the intent, startActivity throws instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())).setPackage(YOUTUBE_PACKAGE);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
