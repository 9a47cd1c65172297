/*
 * Sets up the toolbar and the list, then asks the server once for the current guide's leaderboard
 * and hands its active flag and users to the adapter. The loading overlay stays until the request
 * ends either way. An empty answer or a network failure shows an error toast instead. The
 * points-value modal is always offered, and the earning-history modal only while a user is signed
 * in.
 */
package com.sydato.android.leaderboard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.rest.api.LeaderboardApi
import com.sydato.module_common.activity.GuideActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.util.ToastUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The guide's leaderboard: everyone's points, best first, with how points are earned. */
class LeaderboardActivity : GuideActivity() {

    /**
     * Set in onCreate before the request goes out, so the callbacks always find it.
     */
    private lateinit var adapter: LeaderboardRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.LEADERBOARD)

        adapter = LeaderboardRecyclerViewAdapter(this)
        adapter.setPointValueModal(PointValueModalFragment())
        adapter.setEarningHistoryModal(if (GlobalsUtil.CURRENT_USER != null) EarningHistoryModalFragment() else null)
        findViewById<RecyclerView>(R.id.leaderboardList).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }

        // Retrofit on Android delivers these callbacks on the main thread, so the adapter and the
        // views are touched there.
        RetrofitProvider.newBuilderApi(LeaderboardApi::class.java).getLeaderboard(productIdentifier)
            .enqueue(object : Callback<Leaderboard> {
                override fun onResponse(call: Call<Leaderboard>, response: Response<Leaderboard>) {
                    // body() is null for an unsuccessful HTTP status as well as for an empty body,
                    // and both cases show the error.
                    val leaderboard = response.body()
                    if (leaderboard != null) {
                        adapter.setIsActive(leaderboard.active)
                        // A missing user list becomes an empty one.
                        adapter.setItems(leaderboard.users.orEmpty())
                    } else {
                        ToastUtil.showToastBottom(this@LeaderboardActivity, R.string.ERROR)
                    }
                    findViewById<View>(R.id.loadingOverlayLeaderboard).visibility = View.GONE
                }

                override fun onFailure(call: Call<Leaderboard>, t: Throwable) {
                    ToastUtil.showToastBottom(this@LeaderboardActivity, R.string.ERROR)
                    findViewById<View>(R.id.loadingOverlayLeaderboard).visibility = View.GONE
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow only closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
