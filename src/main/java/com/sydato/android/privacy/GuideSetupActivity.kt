/*
 * Runs a guide setup flow as a web page for one attendee and account, shown inside a
 * GuideSetupView. start puts the attendee id, account id and guide id into the intent. onCreate
 * reads them back, closes straight away if either of the first two is missing, and otherwise loads
 * the onboarding URL. Every way out goes through finish, which fades out and posts a
 * GuideSetupClosedEvent: skip, an error, a close request from the page, and the missing-id check.
 */
package com.sydato.android.privacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.sydato.android.R
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.rest.Settings

class GuideSetupActivity : GuideActivity(), AuthenticatedWebView.Listener {

    private var view: GuideSetupView? = null
    private var webViewError = false
    private var hasWebViewLoaded: Boolean = false

    /**
     * -1 marks an id that was absent from the intent; onCreate refuses to load when either id is
     * still -1.
     */
    private var attendeeId: Long = -1
    private var accountId: Long = -1
    private var onStop = false

    /**
     * For example, attendeeId 7, accountId 3 and guideId 12 give the API host followed by
     * "/onboarding-flow/?attendeeId=7&accountId=3&guideId=12".
     */
    private fun makeUrl(attendeeId: Long, accountId: Long, guideId: Long): String {
        return Settings.getAPIHost(this) + "/onboarding-flow/?attendeeId=" + attendeeId + "&accountId=" + accountId + "&guideId=" + guideId
    }

    override fun finish() {
        super.finish()
        // The fade runs and the event is posted on every finish, including the early close from
        // onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        GuideSetupClosedEvent().post()
    }

    override fun onCloseWindow() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = LayoutInflater.from(this).inflate(R.layout.view_guide_setup, null, false) as GuideSetupView
        setContentView(view)

        findViewById<Toolbar>(R.id.toolbar).setTitle(resources.getString(R.string.GUIDE_SETUP))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        attendeeId = intent.getLongExtra(ATTENDEE_ID_KEY, -1)
        accountId = intent.getLongExtra(ACCOUNT_ID_KEY, -1)

        if (attendeeId == -1L || accountId == -1L) {
            Log.d("Invalid ID!", "attendeeId: $attendeeId accountId: $accountId")
            onCloseWindow()
            return
        }

        // guide and guideId are inherited from GuideActivity; start passes the guide id in through
        // GuideParams extras.
        view?.setupWebView(guide, makeUrl(attendeeId, accountId, guideId), this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.guide_setup_dialog, menu)
        return true
    }

    override fun onError() {
        webViewError = true
        finish()
    }

    override fun onLoadingComplete() {
        hasWebViewLoaded = true
        // Takes the view out of its loading state once the page reports that it has loaded.
        view?.setLoading(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Skipping goes through finish, so it also fades out and posts the closed event.
            R.id.skip -> {
                finish()
                true
            }

            else -> false
        }
    }

    companion object {

        val ATTENDEE_ID_KEY = "attendeeId"
        val ACCOUNT_ID_KEY = "accountId"

        @JvmStatic
        fun start(activity: Activity, guideId: Long, attendeeId: Long, accountId: Long) {
            val intent = Intent(activity, GuideSetupActivity::class.java)

            intent.putExtra(ATTENDEE_ID_KEY, attendeeId)
            intent.putExtra(ACCOUNT_ID_KEY, accountId)

            GuideParams(guideId).setAsExtras(intent)

            activity.startActivity(intent)
            // Applies on entry the same fade that finish uses on exit.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

}
