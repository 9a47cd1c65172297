/*
 * Fills a modal view: it sets the title, wires Close to the given callback, then sends the rows
 * request and adds one row per item when the answer comes. Rows are appended to R.id.modalRows in
 * the server's order. A failed request replaces the title with the error text.
 */
package com.sydato.android.leaderboard

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.sydato.android.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The leaderboard modals' shared view: a title, rows of an action and its points from the server, and Close. */
internal object LeaderboardModal {
    fun bind(view: View, @StringRes title: Int, rows: Call<List<LeaderboardPoints>>, close: () -> Unit) {
        view.findViewById<TextView>(R.id.modalTitle).setText(title)
        view.findViewById<View>(R.id.modalClose).setOnClickListener { close() }
        rows.enqueue(object : Callback<List<LeaderboardPoints>> {
            override fun onResponse(call: Call<List<LeaderboardPoints>>, response: Response<List<LeaderboardPoints>>) {
                // A non-2xx answer or an empty body adds no rows and shows no error.
                response.body()?.forEach { addRow(view, it.action, it.points) }
            }

            override fun onFailure(call: Call<List<LeaderboardPoints>>, t: Throwable) {
                showError(view)
            }
        })
    }

    private fun addRow(view: View, action: String, points: Int) {
        val rows = view.findViewById<LinearLayout>(R.id.modalRows)
        // Inflated against the rows container with attachToRoot false so it takes the container's
        // layout params, then added explicitly.
        val row = LayoutInflater.from(view.context).inflate(R.layout.view_leaderboard_modal_row, rows, false)
        row.findViewById<TextView>(R.id.modalRowAction).text = action
        // The number goes through R.string.LEADERBOARD_SCORE as its format argument.
        row.findViewById<TextView>(R.id.modalRowPoints).text = view.resources.getString(R.string.LEADERBOARD_SCORE, points)
        rows.addView(row)
    }

    private fun showError(view: View) {
        view.findViewById<TextView>(R.id.modalTitle).setText(R.string.ERROR)
    }
}
