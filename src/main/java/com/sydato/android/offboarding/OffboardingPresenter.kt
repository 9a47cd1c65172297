/*
 * Works out the guide's deep link and passes each step to the listener; the presenter does no
 * Android work itself. Construction already reports the last opened guide through
 * showPendingDownload, so the listener must be ready before the presenter is made.
 */
package com.sydato.android.offboarding

import com.sydato.persistence.home.HomeGuide

/**
 * Sends the user on to the main Guidebook app. When it is installed, Open launches its deep link
 * to the guide (or space); otherwise the guide's download is queued for the app's first start and
 * the app's store page opens.
 */
class OffboardingPresenter(
    private val lastOpenedGuide: HomeGuide?,
    private val spaceUid: String,
    private val installedProvider: GuidebookInstalledProvider,
    private val listener: Listener
) {

    interface Listener {
        fun enqueueDeferredDownload(guideUid: String?, spaceUid: String)
        fun launchDeepLink(uri: String, gbUri: String)
        fun showPendingDownload(guide: HomeGuide)
    }

    interface GuidebookInstalledProvider {
        fun isGuidebookInstalled(): Boolean
    }

    init {
        lastOpenedGuide?.let { listener.showPendingDownload(it) }
    }

    fun onClick() {
        val gbUri = lastOpenedGuide?.let { "gb://space/$spaceUid/guide/${it.id}" } ?: "gb://space/$spaceUid"
        if (installedProvider.isGuidebookInstalled()) {
            listener.launchDeepLink(gbUri, gbUri)
        } else {
            listener.enqueueDeferredDownload(lastOpenedGuide?.productIdentifier, spaceUid)
            // The deferred download is queued before the store page opens, and the guide's link
            // still goes along as the second argument.
            listener.launchDeepLink(STORE_URL, gbUri)
        }
    }

    companion object {
        const val STORE_URL = "https://play.google.com/store/apps/details?id=com.sydato.android"
    }
}
