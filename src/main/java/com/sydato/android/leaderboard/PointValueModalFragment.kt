package com.sydato.android.leaderboard

import android.view.View
import com.sydato.android.R
import com.sydato.android.rest.api.LeaderboardApi
import com.sydato.android.view.ModalFragment
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** How many points each action earns, from the server. */
class PointValueModalFragment : ModalFragment() {
    override val fragmentTag = "PointValueModal"
    override val viewId = R.layout.view_leaderboard_modal

    override fun bindView(view: View) {
        LeaderboardModal.bind(view, R.string.LEADERBOARD_HOW_TO_EARN) { dismiss() }
        RetrofitProvider.newBuilderApi(LeaderboardApi::class.java)
            .getPointValues(GlobalsUtil.GUIDE?.productIdentifier)
            .enqueue(object : Callback<List<LeaderboardPointValue>> {
                override fun onResponse(call: Call<List<LeaderboardPointValue>>, response: Response<List<LeaderboardPointValue>>) {
                    response.body()?.forEach { LeaderboardModal.addRow(view, it.action, it.points) }
                }

                override fun onFailure(call: Call<List<LeaderboardPointValue>>, t: Throwable) {
                    LeaderboardModal.showError(view)
                }
            })
    }
}
