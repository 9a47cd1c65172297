/*
 * show builds and displays a new dialog on each call. OK only closes it, and the dismiss listener
 * runs onFinished whether the dialog closes by OK, back or a touch outside.
 */
package com.sydato.android.identity.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R

/** Tells a signed-out user that connecting needs an account; [onFinished] runs once it closes. */
class LoginRequiredDialogBuilder(private val context: Context, private val onFinished: () -> Unit) {

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.LOGIN_REQUIRED)
            .setMessage(R.string.LOGIN_REQUIRED_TO_CONNECT)
            .setPositiveButton(R.string.OK, null)
            .setOnDismissListener { onFinished() }
            .show()
    }
}
