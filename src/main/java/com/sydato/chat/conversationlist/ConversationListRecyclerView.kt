/*
 * Lists the subscribed channels from the chat client, narrowed by an optional name filter, and
 * reports the outcome to a LoadingListener. setFilter only stores the query; the list changes on
 * the next refresh. refresh asks ChatManager for the client and replaces the adapter's items.
 */
package com.sydato.chat.conversationlist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydato.chat.chatmanager.ChatManager
import com.sydato.chat.util.UserMetadata
import com.sydato.models.util.UserUtil
import com.twilio.chat.ChatClient

/** The signed-in user's conversations, optionally only those whose other member's name matches. */
class ConversationListRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    interface LoadingListener {
        fun onLoadingComplete()
        fun onLoadingFailed()
        fun onNoClient()
    }

    private val conversationAdapter = ConversationListAdapter()
    private var loadingListener: LoadingListener? = null
    private var filter: String? = null

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = conversationAdapter
    }

    fun setLoadingListener(listener: LoadingListener) {
        loadingListener = listener
    }

    fun setChatContext(chatContext: String) {
        conversationAdapter.chatContext = chatContext
    }

    fun setOnConversationSelectedListener(listener: () -> Unit) {
        conversationAdapter.onConversationSelectedListener = listener
    }

    /** Keeps only conversations with someone whose name contains [query]; null keeps all. */
    fun setFilter(query: String?) {
        filter = query
    }

    fun isEmpty(): Boolean = conversationAdapter.itemCount == 0

    fun refresh() {
        ChatManager.get(context, object : ChatManager.ChatClientCallback {
            override fun onChatClient(client: ChatClient) {
                // The query is trimmed, so a blank query such as "  " keeps every channel, the
                // same as null.
                val query = filter?.trim()
                // A channel matches when some member other than ourselves has a name, as
                // UserUtil.getName builds it, that contains the query in any case. For example, a
                // member whose name contains "Ann" matches the query "ann".
                conversationAdapter.setItems(client.channels.subscribedChannels.filter { channel ->
                    query.isNullOrEmpty() || channel.members.membersList
                        .filter { it.identity != client.myIdentity }
                        .map { UserMetadata(it.attributes) }
                        .any { UserUtil.getName(it.firstName, it.lastName).contains(query, ignoreCase = true) }
                })
                loadingListener?.onLoadingComplete()
            }

            override fun onChatNotInitialized() {
                // Without a client the old items are cleared, so no stale conversations remain; on
                // error they are kept.
                conversationAdapter.clear()
                loadingListener?.onNoClient()
            }

            override fun onError() {
                loadingListener?.onLoadingFailed()
            }
        })
    }
}
