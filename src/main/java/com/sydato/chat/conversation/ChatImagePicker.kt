package com.sydato.chat.conversation

import android.app.Activity
import android.content.Intent
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity

class ChatImagePicker(private val observableActivity: ObservableActivity) {

    private val requestCode = 715

    fun pick() {
        observableActivity.activityObservable.register(observer)
    }

    private val observer = object : ActivityDelegate.Observer {
        // Handles only results tagged with this request code, then unregisters so each pick()
        // serves one result. Returns true to consume it even when cancelled.
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
            if (requestCode == this@ChatImagePicker.requestCode) {
                observableActivity.activityObservable.unregister(this)

                if (resultCode == Activity.RESULT_OK) {
                    onIntent(data)
                }
                return true
            }
            return false
        }
    }

    private fun onIntent(intent: Intent) {

    }

}
