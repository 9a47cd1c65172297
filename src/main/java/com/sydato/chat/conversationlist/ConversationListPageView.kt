/*
 * Shows a page of conversations with a loading overlay, an empty state and an error snackbar,
 * driven by the list's loading callbacks. On inflate it shows the overlay, registers the page as
 * the list's loading listener and sets the chat context, then starts the first refresh. The
 * outcome of each refresh comes back through onLoadingComplete, onLoadingFailed or onNoClient.
 * Each of those hides the overlay and re-evaluates the empty state.
 */
package com.sydato.chat.conversationlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.sydato.chat.R
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.themeable.ChameleonGBFrameLayout

class ConversationListPageView(context: Context, attrs: AttributeSet) : ChameleonGBFrameLayout(context, attrs), ConversationListRecyclerView.LoadingListener {

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.conversationLoadingOverlay).show()
        // The listener is registered before the refresh() call at the end of this method, so the
        // first load's result is delivered to this page.
        findViewById<ConversationListRecyclerView>(R.id.conversationRecyclerView).setLoadingListener(this)
        findViewById<ConversationListRecyclerView>(R.id.conversationRecyclerView).setChatContext("notification_center_messages")
        findViewById<SpaceAwareEmptyState>(R.id.chatEmptyState).button.setOnClickListener { StartAConversationEvent().post() }
        refresh()
    }

    /**
     * The empty state is visible only while the list reports isEmpty(). It is rechecked after
     * every outcome, including a failed load.
     */
    private fun refreshEmptyState() {
        findViewById<SpaceAwareEmptyState>(R.id.chatEmptyState).visibility =
            if (findViewById<ConversationListRecyclerView>(R.id.conversationRecyclerView).isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onLoadingComplete() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.conversationLoadingOverlay).hide()
        refreshEmptyState()
    }

    override fun onLoadingFailed() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.conversationLoadingOverlay).hide()
        // A failure shows the snackbar on top of whatever empty state the list leaves.
        Snackbar.make(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Snackbar.LENGTH_LONG).show()
        refreshEmptyState()
    }

    override fun onNoClient() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.conversationLoadingOverlay).hide()
        refreshEmptyState()
    }

    fun refresh() {
        findViewById<ConversationListRecyclerView>(R.id.conversationRecyclerView).refresh()
    }
}
