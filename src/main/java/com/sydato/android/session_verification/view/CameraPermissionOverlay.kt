/*
 * Builds, in code, a vertical and centred stack of a title and a button, and shows or hides itself
 * according to whether PermissionsUtil reports the camera permission. The check runs on attach and
 * again on every change of window focus, for example when the user returns from the system
 * permission dialog. A grant made there therefore hides the overlay without any callback wiring.
 * The button casts its context to Activity, so the view must be inflated with an Activity context.
 */
package com.sydato.android.session_verification.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.sydato.android.R
import com.sydato.android.util.PermissionsUtil
import com.sydato.ui.component.ComponentButton

/**
 * Covers the scanner while the app may not use the camera, with a button that asks for the
 * permission; it goes once the permission is granted.
 */
class CameraPermissionOverlay(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val title = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(0xE6000000.toInt())
        // Being clickable, the overlay consumes touches instead of letting them reach the scanner
        // beneath it.
        isClickable = true
        addView(title)
        addView(ComponentButton(context).apply {
            setText(R.string.ALLOW_CAMERA)
            setOnClickListener {
                // The result goes to the activity with REQUEST_CODE; the overlay does not read it
                // and relies on its focus-time check instead.
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
            }
        })
    }

    fun setTitle(text: CharSequence) {
        title.text = text
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        refresh()
    }

    private fun refresh() {
        visibility = if (PermissionsUtil.hasCameraPermission(context)) GONE else VISIBLE
    }

    companion object {
        private const val REQUEST_CODE = 24
    }
}
