package com.sydato.android.registration

import android.app.Activity
import android.content.Intent

/**
 * Stand-in for the app's log-in screen. The account service behind it can't be had here, so the
 * screen says so; leaving it returns RESULT_CANCELED, as a log-in the user gave up.
 */
class LoginActivity : SignUpForkActivity() {

    companion object {
        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)
        }

        /** As startForResult, with the e-mail address to sign in with filled in. */
        @JvmStatic
        fun startForResultWithEmail(activity: Activity, requestCode: Int, email: String) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java).putExtra("email", email), requestCode)
        }
    }
}
