/*
 * Lets the user search the open guide's sessions. Each edit of the search field queries the
 * guide's local database and refills the list, and tapping a row opens that session's details.
 * results holds the rows in list order, so a tap's position indexes straight into it.
 */
package com.sydato.android.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.schedule.details.EventDetailsActivity
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guide.GuideEventDao

/** Searches a guide's sessions by name; a result opens the session. */
class SearchableActivity : GuideActivity() {

    /**
     * Must stay in step with the list's adapter; search replaces both together.
     */
    private var results: List<GuideEvent> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_searchable)
        val list = findViewById<ListView>(R.id.searchResults)
        // The empty view shows whenever the list has no rows, including before any typing.
        list.emptyView = findViewById<TextView>(R.id.searchEmpty)
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(EventDetailsActivity.getIntent(this, guideId, results[position].id, false))
        }
        findViewById<EditText>(R.id.searchField).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Surrounding spaces are trimmed, so a field holding only spaces clears the
                // results.
                search(s.toString().trim())
            }
        })
    }

    private fun search(query: String) {
        // Matches the name by LIKE on %query%, earliest start first; e.g. the query key finds a
        // session named Opening Keynote, since SQLite's LIKE ignores ASCII case.
        results = if (query.isEmpty() || guide == null) emptyList() else guide.getDatabase(this).session.guideEventDao
            .queryBuilder()
            .where(GuideEventDao.Properties.Name.like("%$query%"))
            .orderAsc(GuideEventDao.Properties.StartTime)
            .list()
        findViewById<ListView>(R.id.searchResults).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, results.map { it.name })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, guideId: Int) {
            val intent = Intent(activity, SearchableActivity::class.java)
            // The guide id is passed as a long through GuideParams extras.
            GuideParams(guideId.toLong()).setAsExtras(intent)
            activity.startActivity(intent)
        }
    }
}
