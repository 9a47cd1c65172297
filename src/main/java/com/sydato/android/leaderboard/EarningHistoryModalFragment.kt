/*
 * Opens the shared leaderboard modal layout, titled with the user's points and filled from the
 * earning-history request for the current guide. Close dismisses the fragment.
 */
package com.sydato.android.leaderboard

import android.view.View
import com.sydato.android.R
import com.sydato.android.rest.api.LeaderboardApi
import com.sydato.android.view.ModalFragment
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider

/** The points the signed-in user has earned, action by action, from the server. */
class EarningHistoryModalFragment : ModalFragment() {
    override val fragmentTag = "EarningHistoryModal"
    override val viewId = R.layout.view_leaderboard_modal

    override fun bindView(view: View) {
        // With no current guide, the request is made with a null product identifier.
        LeaderboardModal.bind(view, R.string.LEADERBOARD_MY_POINTS, RetrofitProvider.newBuilderApi(LeaderboardApi::class.java)
            .getEarningHistory(GlobalsUtil.GUIDE?.productIdentifier)) { dismiss() }
    }
}
