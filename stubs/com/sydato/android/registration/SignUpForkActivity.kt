package com.sydato.android.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sydato.android.R

/**
 * Stand-in for the app's sign-up / log-in screen. The account service behind it can't be had
 * here, so the screen says so; leaving it returns RESULT_CANCELED, as a sign-in the user gave up.
 */
open class SignUpForkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.SIGN_IN_UNAVAILABLE)
            gravity = Gravity.CENTER
        })
    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context): Intent = Intent(context, SignUpForkActivity::class.java)

        @JvmStatic
        fun start(activity: AppCompatActivity) = activity.startActivity(getIntent(activity))

        /** The sign-up screen, with the screen the user asked for (shown once signed in). */
        @JvmStatic
        fun getIntent(context: Context, pendingIntent: Intent): Intent = getIntent(context).putExtra(PENDING_INTENT, pendingIntent)

        const val PENDING_INTENT = "pendingIntent"
    }
}
