/*
 * An intent from either makeIntent factory carries the lookup key and a DownloadExtras. onCreate
 * reads the passphrase first, or else the id, and enqueues one Retrofit call. A good response
 * picks the next screen, which gets the fetched guide and the same extras, and then this activity
 * finishes. Every error shows a dialog, and dismissing it also finishes the activity, so this
 * screen never stays open after the lookup ends.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R
import com.sydato.android.attendance.activity.GuideInviteActivity
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.home.GuidesApi
import com.sydato.persistence.home.HomeGuide
import com.sydato.rest.rest.RetrofitProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Looks up a guide's details on the backend, by the passphrase that unlocks it or by its id, then
 * opens its download sheet. A passphrase or id the backend does not know shows that the guide was
 * not found; a failed request shows the unknown error.
 */
class FetchGuideDetailsActivity : GuidebookActivity() {

    /**
     * The keys are private, so intents should come from the factories below. Only the extras key
     * is exposed, through getDownloadExtrasKey.
     */
    companion object {
        private const val DOWNLOAD_EXTRAS_KEY = "downloadExtras"
        private const val PASSPHRASE_KEY = "passphrase"
        private const val GUIDE_ID_KEY = "guideId"

        @JvmStatic
        fun getDownloadExtrasKey(): String = DOWNLOAD_EXTRAS_KEY

        /** Looks up the guide that the passphrase unlocks. */
        @JvmStatic
        fun makeIntent(context: Context, passphrase: String): Intent =
            Intent(context, FetchGuideDetailsActivity::class.java)
                .putExtra(PASSPHRASE_KEY, passphrase)
                .putExtra(DOWNLOAD_EXTRAS_KEY, DownloadExtras(passphrase, "passphrase"))

        /**
         * Puts no passphrase, so onCreate looks the guide up by this id.
         */
        @JvmStatic
        fun makeIntent(context: Context, guideId: Int, downloadExtras: DownloadExtras): Intent =
            Intent(context, FetchGuideDetailsActivity::class.java)
                .putExtra(GUIDE_ID_KEY, guideId)
                .putExtra(DOWNLOAD_EXTRAS_KEY, downloadExtras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fetch_guide_details)

        // A new request is made each time onCreate runs, including when the activity is recreated.
        val api = RetrofitProvider.newBuilderApi(GuidesApi::class.java)
        val passphrase = intent.getStringExtra(PASSPHRASE_KEY)
        // A passphrase wins when both extras are present. An intent with neither extra asks for
        // guide -1, the getIntExtra default.
        val call = if (passphrase != null) api.getGuideForPassphrase(passphrase) else api.getGuide(intent.getIntExtra(GUIDE_ID_KEY, -1))
        call.enqueue(object : Callback<HomeGuide> {
            override fun onResponse(call: Call<HomeGuide>, response: Response<HomeGuide>) {
                val guide = response.body()
                when {
                    // Both the status and the body are needed. A successful response without a
                    // body falls through to the checks below, and unless its code is 404 it ends
                    // as the unknown error. Only the invite screen also receives the
                    // LAUNCHED_FROM_DEEP_LINK value reported by isLaunchedFromDeepLink().
                    response.isSuccessful && guide != null -> {
                        // Both factories put this extra. An intent that lacks it throws here.
                        val extras = intent.getParcelableExtra<DownloadExtras>(DOWNLOAD_EXTRAS_KEY)!!
                        // An invite-only guide first asks who the user is.
                        startActivity(if (guide.inviteOnly) GuideInviteActivity.makeIntent(this@FetchGuideDetailsActivity, guide, extras)
                                .putExtra(LAUNCHED_FROM_DEEP_LINK, isLaunchedFromDeepLink())
                            else DownloadGuideActivity.makeIntent(this@FetchGuideDetailsActivity, guide, extras))
                        // Finishing removes this loading screen from the back stack, so going back
                        // from the next screen skips it.
                        finish()
                    }
                    // The not-found message depends on how the guide was asked for. For example, a
                    // 404 for a passphrase lookup shows PASSPHRASE_NOT_FOUND.
                    response.code() == 404 -> showError(if (passphrase != null) R.string.PASSPHRASE_NOT_FOUND else R.string.GUIDE_NOT_FOUND)
                    else -> showError(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
                }
            }

            // Reached when Retrofit could not complete the exchange or read its result, as opposed
            // to an HTTP error status.
            override fun onFailure(call: Call<HomeGuide>, t: Throwable) {
                showError(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
            }
        })
    }

    /**
     * Takes a string resource id. The dismiss listener fires however the dialog closes, so every
     * error path ends this activity.
     */
    private fun showError(message: Int) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { finish() }
            .show()
    }
}
