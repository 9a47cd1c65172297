package com.sydato.android.feature.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sydato.android.R
import com.sydato.models.util.UserUtil
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.CircularUserImageView

/** The signed-in user's profile: avatar, name and email. */
class UserProfileActivity : GuidebookActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        val user = GlobalsUtil.CURRENT_USER
        if (user == null) {
            findViewById<View>(R.id.profileContent).visibility = View.GONE
            findViewById<TextView>(R.id.profileSignedOut).visibility = View.VISIBLE
            return
        }
        findViewById<CircularUserImageView>(R.id.profileAvatar).setUser(user)
        findViewById<TextView>(R.id.profileName).text = UserUtil.getName(this, user.firstName, user.lastName)
        findViewById<TextView>(R.id.profileEmail).text = user.email
    }

    companion object {
        private const val TAB_KEY = "tab"

        @JvmStatic
        fun getIntent(context: Context, tab: Int): Intent =
            Intent(context, UserProfileActivity::class.java).putExtra(TAB_KEY, tab)

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(getIntent(context, 0))
        }
    }
}
