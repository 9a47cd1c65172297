package com.sydato.android.app

import com.sydato.common.BaseGuidebookApplication
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(BaseGuidebookApplication::class)
class GuidebookApplication : Hilt_GuidebookApplication() {

    companion object {
        @JvmStatic
        var wasInBackground = false
    }
}
