package com.sydato.android.home.guide_download

import com.sydato.module_common.activity.GuidebookActivity

/** Looks up a guide's details before its download. */
class FetchGuideDetailsActivity : GuidebookActivity() {

    companion object {
        private const val DOWNLOAD_EXTRAS_KEY = "downloadExtras"

        @JvmStatic
        fun getDownloadExtrasKey(): String = DOWNLOAD_EXTRAS_KEY
    }
}
