/*
 * Opens the shared leaderboard modal layout, titled with how to earn points and filled from the
 * point-values request for the current guide. Close dismisses the fragment.
 */
package com.sydato.android.leaderboard

import android.view.View
import com.sydato.android.R
import com.sydato.android.rest.api.LeaderboardApi
import com.sydato.android.view.ModalFragment
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider

/** How many points each action earns, from the server. */
class PointValueModalFragment : ModalFragment() {
    override val fragmentTag = "PointValueModal"
    override val viewId = R.layout.view_leaderboard_modal

    override fun bindView(view: View) {
        // With no current guide, the request is made with a null product identifier.
        LeaderboardModal.bind(view, R.string.LEADERBOARD_HOW_TO_EARN, RetrofitProvider.newBuilderApi(LeaderboardApi::class.java)
            .getPointValues(GlobalsUtil.GUIDE?.productIdentifier)) { dismiss() }
    }
}
