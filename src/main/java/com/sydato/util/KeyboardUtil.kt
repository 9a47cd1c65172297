/*
 * Shows or hides the soft keyboard through InputMethodManager; hiding needs only a window token,
 * while showing needs the view that will receive input.
 */
package com.sydato.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the keyboard from whatever has the focus on the activity's screen. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // With nothing focused, the decor view still supplies the window's token.
        hideKeyboard(activity, activity.currentFocus ?: activity.window.decorView)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
