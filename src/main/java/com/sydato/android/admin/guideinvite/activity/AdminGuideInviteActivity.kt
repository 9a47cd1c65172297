/*
 * Shows the invite form of one guide: start puts the guide id into the intent, and onCreate hands
 * it to the AdminGuideInviteView in the layout.
 */
package com.sydato.android.admin.guideinvite.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydato.android.R
import com.sydato.android.admin.guideinvite.ui.AdminGuideInviteView
import com.sydato.module_common.activity.ObservableActivity

/** Hosts the invite form of a guide for its admins. */
class AdminGuideInviteActivity : ObservableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_guide_invite)
        // Without the extra, the view gets -1 as the guide id.
        findViewById<AdminGuideInviteView>(R.id.adminGuideInviteView).onCreate(intent.getIntExtra(EXTRA_GUIDE_ID, -1))
    }

    companion object {
        /**
         * The key shared by start and onCreate; both must use it.
         */
        private const val EXTRA_GUIDE_ID = "guideId"

        @JvmStatic
        fun start(context: Context, guideId: Int) {
            context.startActivity(Intent(context, AdminGuideInviteActivity::class.java).putExtra(EXTRA_GUIDE_ID, guideId))
        }
    }
}
