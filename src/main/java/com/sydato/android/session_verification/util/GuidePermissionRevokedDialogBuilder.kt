/*
 * Shows an alert naming the guide whose permission was revoked, and runs the callback when the
 * alert closes. show does nothing and returns false if the activity is finishing or destroyed.
 */
package com.sydato.android.session_verification.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R
import com.sydato.persistence.guideset.guide.Guide

/**
 * Tells the user that they no longer hold the permission a guide screen needs; [onDismiss] runs
 * when they close the message.
 */
class GuidePermissionRevokedDialogBuilder(
    private val activity: Activity,
    private val guide: Guide,
    private val onDismiss: () -> Unit
) {

    /** False when the screen is closing and the message can't show. */
    fun show(): Boolean {
        // A false return also means onDismiss will not run for this call.
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // The alert is not cancelable, so back and outside taps leave it open. OK dismisses it,
        // and the dismiss listener then runs onDismiss.
        AlertDialog.Builder(activity)
            .setTitle(R.string.PERMISSION_REVOKED_TITLE)
            .setMessage(activity.getString(R.string.GUIDE_PERMISSION_REVOKED_MESSAGE, guide.name))
            .setCancelable(false)
            .setPositiveButton(R.string.OK) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { onDismiss() }
            .show()
        return true
    }
}
