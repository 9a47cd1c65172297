/*
 * Holds two static lookups: whether a space is the default one known to SpacesManager, and what a
 * colour resource resolves to for a context.
 */
package com.sydato.ui.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.sydato.persistence.Space;
import com.sydato.persistence.spaces.SpacesManager;

/** Reads the app's colours. */
public final class AppThemeUtil {

    private AppThemeUtil() {
    }

    /** Whether the space is the app's own. */
    public static boolean isGuidebookSpace(Context context, Space space) {
        // A null space, or one whose uid differs from the default, gives false.
        return space != null && SpacesManager.DEFAULT_SPACE_UID.equals(space.getUid());
    }

    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
