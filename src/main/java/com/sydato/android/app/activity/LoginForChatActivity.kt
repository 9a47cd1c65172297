/*
 * Shows a dialog asking the user to log in before chatting, and closes itself whatever the user
 * chooses. Choosing to log in finishes this screen and starts sign-up, handing it a profile intent
 * built with 0; cancelling or dismissing only finishes it.
 */
package com.sydato.android.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sydato.android.R
import com.sydato.android.feature.user.profile.UserProfileActivity
import com.sydato.android.registration.SignUpForkActivity

class LoginForChatActivity : AppCompatActivity() {
    override fun finish() {
        super.finish()
        // Set after super.finish() so this screen leaves with a fast fade-out while the screen
        // beneath holds still.
        overridePendingTransition(R.anim.hold, R.anim.fade_out_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in_fast, R.anim.hold)

        AlertDialog.Builder(this)
                .setMessage(R.string.LOGIN_TO_CHAT)
                .setPositiveButton(R.string.LOG_IN) { _, _ ->
                    finish()
                    startActivity(SignUpForkActivity.getIntent(this, UserProfileActivity.getIntent(this, 0)))
                }
                .setNegativeButton(R.string.CANCEL) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    finish()
                }
                .setOnDismissListener { dialogInterface -> finish() }
                .show()
    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context): Intent {
            // Carries no extras, because onCreate reads nothing from its intent.
            return Intent(context, LoginForChatActivity::class.java)
        }
    }
}
