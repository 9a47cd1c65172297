/*
 * Shows a string resource as a short toast centred along the bottom edge of the screen with no
 * offset. The private constructor means the class is only used through its static method.
 */
package com.sydato.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Shows short messages. */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToastBottom(Context context, @StringRes int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
