/*
 * The app's Application class, set up for Hilt on top of BaseGuidebookApplication; at startup it
 * installs the Twilio media request handler.
 */
package com.sydato.android.app

import com.sydato.chat.conversation.TwilioMediaRequestHandler
import com.sydato.common.BaseGuidebookApplication
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(BaseGuidebookApplication::class)
class GuidebookApplication : Hilt_GuidebookApplication() {

    override fun onCreate() {
        super.onCreate()
        TwilioMediaRequestHandler.install(this)
    }

    companion object {
        @JvmStatic
        var wasInBackground = false
    }
}
