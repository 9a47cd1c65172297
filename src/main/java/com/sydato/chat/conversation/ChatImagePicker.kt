/*
 * Opens the system content picker for images and passes the chosen image's Uri to onImagePicked.
 * pick registers the observer before starting the picker, so the result can reach it. The observer
 * removes itself once it sees its own request code, and a cancelled or empty result never calls
 * the callback.
 */
package com.sydato.chat.conversation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity

class ChatImagePicker(private val observableActivity: ObservableActivity, private val onImagePicked: (Uri) -> Unit = {}) {

    private val requestCode = 715

    fun pick() {
        observableActivity.activityObservable.register(observer)
        observableActivity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    private val observer = object : ActivityDelegate.Observer() {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // Results for other request codes return false and leave the observer registered.
            if (requestCode == this@ChatImagePicker.requestCode) {
                observableActivity.activityObservable.unregister(this)

                if (resultCode == Activity.RESULT_OK && data != null) {
                    onIntent(data)
                }
                return true
            }
            return false
        }
    }

    private fun onIntent(intent: Intent) {
        intent.data?.let(onImagePicked)
    }

}
