/*
 * Lets the user search conversations: a search bar feeds a text filter into a conversation list.
 * onCreate gives the list the profile_search chat context and a loading listener, then loads once
 * before any query is entered. Every query change, submission or clear sets the filter (null on
 * clear) and refreshes the list again. Load outcomes toggle the overlay and the empty-state frame,
 * and a failed load shows a toast and closes the screen. Selecting a conversation or pressing back
 * also finishes the activity.
 */
package com.sydato.chat.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.sydato.chat.R
import com.sydato.chat.conversationlist.ConversationListRecyclerView
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.component.search.SearchViewPresenter

class ConversationSearchActivity : ObservableActivity() {

    companion object {
        /**
         * Lets Java callers write ConversationSearchActivity.start(context) without going through
         * Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ConversationSearchActivity::class.java))
        }
    }

    /**
     * Used only for failed loads, and it leaves the overlay showing because the activity is
     * closing.
     */
    private fun showErrorAndFinish() {
        Toast.makeText(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_search)

        val conversationList = findViewById<ConversationListRecyclerView>(R.id.conversationList)
        val loading = findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading)
        val searchEmptyState = findViewById<FrameLayout>(R.id.searchEmptyState)
        val searchView = findViewById<ComponentSearchView>(R.id.searchView)

        conversationList.setChatContext("profile_search")

        conversationList.setLoadingListener(object : ConversationListRecyclerView.LoadingListener {
            override fun onLoadingComplete() {
                loading.hide()
                searchEmptyState.visibility = if (conversationList.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onLoadingFailed() = showErrorAndFinish()

            // Without a chat client the empty state is shown unconditionally, without asking the
            // list whether it is empty.
            override fun onNoClient() {
                loading.hide()
                searchEmptyState.visibility = View.VISIBLE
            }
        })

        // Picking a conversation closes the search screen; the selected item is not used here.
        conversationList.setOnConversationSelectedListener { finish() }

        conversationList.refresh()

        searchView.addSearchListener(object : SearchViewPresenter.SearchListener {
            override fun onBack() {
                finish()
            }

            // Passing null removes the filter, so the following refresh reloads the unfiltered
            // list.
            override fun onClear() {
                conversationList.setFilter(null)
                conversationList.refresh()
            }

            override fun onQueryChanged(newQuery: String) {
                conversationList.setFilter(newQuery)
                conversationList.refresh()
            }

            // Submitting behaves exactly like a query change: it sets the same filter and
            // refreshes.
            override fun onQuerySubmitted(newQuery: String) {
                conversationList.setFilter(newQuery)
                conversationList.refresh()
            }
        })
    }
}
