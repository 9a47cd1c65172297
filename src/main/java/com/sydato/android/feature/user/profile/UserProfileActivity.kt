/*
 * With no signed-in user it only shows the signed-out message. Otherwise a photo change takes two
 * activity results. First, the picked picture goes to CropProfileImageActivity with a temporary
 * JPEG as its output. Second, the URI the crop returns is stored on the shared current user,
 * redrawn and announced with CurrentUserUpdatedEvent.
 */
package com.sydato.android.feature.user.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.privacy.EditInterestsActivity
import com.sydato.android.privacy.PrivacyCenterActivity
import com.sydato.models.util.UserUtil
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.CircularUserImageView
import com.sydato.util.FileUtils
import com.sydato.util.eventbus.CurrentUserUpdatedEvent

/**
 * The signed-in user's profile: avatar, name and email; here the user changes the profile photo
 * (a picked picture, cropped square) and opens the Privacy Center and their interests.
 */
class UserProfileActivity : GuidebookActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        val user = GlobalsUtil.CURRENT_USER
        // Returning here leaves the click handlers unset, so nothing in the hidden content can
        // start a photo change.
        if (user == null) {
            findViewById<View>(R.id.profileContent).visibility = View.GONE
            findViewById<TextView>(R.id.profileSignedOut).visibility = View.VISIBLE
            return
        }
        findViewById<CircularUserImageView>(R.id.profileAvatar).setUser(user)
        findViewById<TextView>(R.id.profileName).text = UserUtil.getName(this, user.firstName, user.lastName)
        findViewById<TextView>(R.id.profileEmail).text = user.email
        findViewById<View>(R.id.profileChangePhoto).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO)
        }
        findViewById<View>(R.id.profilePrivacyCenter).setOnClickListener { PrivacyCenterActivity.start(this) }
        findViewById<View>(R.id.profileInterests).setOnClickListener { EditInterestsActivity.start(this) }
    }

    /** The picked picture goes to the crop; the cropped one becomes the user's avatar. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        val user = GlobalsUtil.CURRENT_USER
        // A cancelled pick or crop, a result without a URI, or a user who signed out meanwhile
        // ends both steps silently.
        if (resultCode != RESULT_OK || uri == null || user == null) {
            return
        }
        if (requestCode == REQUEST_PICK_PHOTO) {
            // The crop writes into this file. The avatar below is taken from the URI the crop
            // returns, not from this variable.
            val out = Uri.fromFile(FileUtils.createTempFile(this, "avatar", "jpg"))
            startActivityForResult(CropProfileImageActivity.getIntent(this, uri, out), REQUEST_CROP_PHOTO)
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            // The user object is changed in place, and the event is posted so other screens can
            // redraw from it.
            user.avatar = uri.toString()
            findViewById<CircularUserImageView>(R.id.profileAvatar).setUser(user)
            CurrentUserUpdatedEvent().post()
        }
    }

    companion object {
        private const val TAB_KEY = "tab"
        /**
         * Distinct request codes tell the two results apart in onActivityResult.
         */
        private const val REQUEST_PICK_PHOTO = 1
        private const val REQUEST_CROP_PHOTO = 2

        @JvmStatic
        fun getIntent(context: Context, tab: Int): Intent =
            Intent(context, UserProfileActivity::class.java).putExtra(TAB_KEY, tab)

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(getIntent(context, 0))
        }
    }
}
