/*
 * Shows a message that the attendance manager role was granted, with the role name in bold inside
 * it. The companion's start puts the guide's product identifier and the user id into the intent,
 * and onCreate reads them back. Every way out goes through dismiss: the dismiss button, the back
 * key and the toolbar home button. dismiss stores a per-product, per-user flag in private shared
 * preferences and then finishes. shouldShow reads that same flag.
 */
package com.sydato.android.session_verification

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MenuItem
import android.widget.TextView
import com.sydato.android.R
import com.sydato.models.User
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.util.ActionBarUtil

/**
 * Tells the user that they have been granted the attendance manager role.
 * Once dismissed, it is not shown again for the same guide and user.
 */
class AttendanceManagerRoleGrantedActivity : GuidebookActivity() {

    private var productIdentifier: String = ""
    private var userId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_manager_role_granted)

        // The !! throws if the extra is missing; start always supplies it.
        productIdentifier = intent.getStringExtra(productIdentifierKey)!!
        // A missing user id falls back to 0.
        userId = intent.getIntExtra(userIdKey, 0)

        val roleName = this.getString(R.string.ATTENDANCE_MANAGER_ROLE_NAME)
        val granted = this.getString(R.string.ATTENDANCE_MANAGER_ROLE_GRANTED_MESSAGE, roleName)
        // Finds the role name inside the formatted message so that only that range is bolded. For
        // example, a 7-character role name starting at index 10 gets a span from 10 to 17,
        // exclusive, so characters 10 to 16 are bold.
        val roleNameStart = granted.indexOf(roleName)
        val spannable = SpannableStringBuilder(granted).apply {
            setSpan(
                StyleSpan(Typeface.BOLD),
                roleNameStart, roleNameStart + roleName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        findViewById<TextView>(R.id.roleMessage).text = spannable

        ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_cancel_24)
        findViewById<ComponentButton>(R.id.dismiss).setOnClickListener {
            dismiss()
        }
    }

    private fun dismiss() {
        setNewRoleDialogShown(this, productIdentifier, userId)
        finish()
    }

    override fun onBackPressed() {
        dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                dismiss()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val newRoleSharedPrefsName = "AttendanceManagerRolePromptShown"
        private const val productIdentifierKey = "productIdentifier"
        private const val userIdKey = "userId"

        private fun getNewRoleSharedPreferences(context: Context) : SharedPreferences {
            return context.getSharedPreferences(newRoleSharedPrefsName, Context.MODE_PRIVATE)
        }

        /**
         * Builds the key from product and user, so product "abc" and user 42 give "abc_42". When
         * no global current user is set, every pair shares one fallback key.
         */
        private fun makeNewRoleSharedPreferencesKey(productIdentifier: String, userId: Int) : String {
            if (GlobalsUtil.CURRENT_USER == null) {
                return ""
            }

            return "${productIdentifier}_${userId}"
        }

        @JvmStatic
        fun shouldShow(context: Context, guide: Guide, user: User?) : Boolean {
            // Without a user the message is never shown.
            if (user == null) {
                return false
            }
            
            // Returns true until dismiss has stored true under this product and user's key.
            return !getNewRoleSharedPreferences(context).getBoolean(
                makeNewRoleSharedPreferencesKey(guide.productIdentifier, user.id),
                false
            )
        }

        private fun setNewRoleDialogShown(context: Context, productIdentifier: String, userId: Int) {
            // apply writes in the background, so the finish that follows does not wait for the
            // disk.
            with (getNewRoleSharedPreferences(context).edit()) {
                putBoolean(makeNewRoleSharedPreferencesKey(productIdentifier, userId), true)
                apply()
            }
        }

        @JvmStatic
        fun start(context: Context, guide: Guide, user: User) {
            val i = Intent(context, AttendanceManagerRoleGrantedActivity::class.java).apply {
                putExtra(productIdentifierKey, guide.productIdentifier)
                putExtra(userIdKey, user.id)
            }
            context.startActivity(i)
        }
    }
}
