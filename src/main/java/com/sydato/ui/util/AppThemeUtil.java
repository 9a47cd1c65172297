package com.sydato.ui.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sydato.android.R;
import com.sydato.persistence.Space;

public class AppThemeUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Whether {@code space} is the app's own default space ({@code R.string.space_uid}). */
    public static boolean isGuidebookSpace(Context context, Space space) {
        return space != null && context.getString(R.string.space_uid).equals(space.getUid());
    }
}
