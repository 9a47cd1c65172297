/*
 * A RecyclerView that loads a channel's messages itself, in pages of PAGE_SIZE. setChannel fetches
 * the latest page and scrolls to the bottom, and reaching the top loads the page before the oldest
 * shown message. setCurrentUserIdentity must come first, because it creates the adapter that the
 * other methods need; without it they return without doing anything. Delivered messages replace
 * their pending row by sid. The bottom padding is the composer height plus the typing offset.
 */
package com.sydato.chat.conversation

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydato.chat.conversation.messages.BaseMessage
import com.sydato.chat.util.PhotoUploadInProgress
import com.sydato.chat.util.TextMessageInProgress
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message

/**
 * The conversation's messages, oldest at the top: the latest page on load, older pages as the
 * user scrolls up, then each new message. It leaves room at the bottom for the composer and the
 * typing indicator.
 */
class ConversationRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var adapter: ConversationAdapter? = null
    private var channel: Channel? = null
    private var loadingCompleteListener: (() -> Unit)? = null
    private var errorListener: ((ErrorInfo) -> Unit)? = null
    /**
     * True while a request for older messages is out, so further scroll events do not start a
     * second one.
     */
    private var loadingOlder = false
    /**
     * Becomes false once a page comes back short, meaning the start of the channel has been
     * reached.
     */
    private var hasOlder = true
    private var composerHeight = 0
    private var typingIndicatorOffset = 0

    init {
        // stackFromEnd keeps a short conversation pinned to the bottom, next to the composer; with
        // clipToPadding off, rows scroll through the bottom padding.
        layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        clipToPadding = false
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // -1 asks whether the list can scroll up; false means the top is visible.
                if (!recyclerView.canScrollVertically(-1)) {
                    loadOlder()
                }
            }
        })
    }

    fun setLoadingCompleteListener(listener: () -> Unit) {
        loadingCompleteListener = listener
    }

    fun setErrorListener(listener: (ErrorInfo) -> Unit) {
        errorListener = listener
    }

    /**
     * Replaces the adapter, dropping any rows shown; call this before setChannel.
     */
    fun setCurrentUserIdentity(identity: String) {
        adapter = ConversationAdapter(identity)
        setAdapter(adapter)
    }

    fun setChannel(channel: Channel) {
        this.channel = channel
        channel.messages.getLastMessages(PAGE_SIZE, object : CallbackListener<List<Message>>() {
            override fun onSuccess(messages: List<Message>) {
                // A full page means more may exist; for example, 12 messages out of 30 leaves
                // hasOlder false, so no older page is requested.
                hasOlder = messages.size == PAGE_SIZE
                addOlderMessages(messages)
                scrollToBottom()
                loadingCompleteListener?.invoke()
            }

            override fun onError(errorInfo: ErrorInfo) {
                errorListener?.invoke(errorInfo)
            }
        })
    }

    private fun loadOlder() {
        val adapter = adapter ?: return
        // The first BaseMessage is the oldest loaded message; other kinds of row are skipped.
        val first = (0 until adapter.itemCount).map { adapter.getItemAt(it) }.firstOrNull { it is BaseMessage } as BaseMessage?
        if (loadingOlder || !hasOlder || first == null || first.messageIndex == 0L) {
            // Stops if a load is running, the history is complete, nothing is shown yet, or the
            // oldest shown message has index 0.
            return
        }
        loadingOlder = true
        // Asks from one below the oldest shown index, for example 99 when the oldest shown is 100;
        // addOlderMessages drops any overlap either way.
        channel?.messages?.getMessagesBefore(first.messageIndex - 1, PAGE_SIZE, object : CallbackListener<List<Message>>() {
            override fun onSuccess(messages: List<Message>) {
                loadingOlder = false
                // The same short-page rule as the first load.
                hasOlder = messages.size == PAGE_SIZE
                addOlderMessages(messages)
            }

            override fun onError(errorInfo: ErrorInfo) {
                loadingOlder = false
                // The flag is reset on error too, so the next scroll to the top tries again.
                errorListener?.invoke(errorInfo)
            }
        })
    }

    /** Puts messages older than those shown at the top, leaving out any already shown. */
    private fun addOlderMessages(messages: List<Message>) {
        val adapter = adapter ?: return
        val shown = (0 until adapter.itemCount).map { adapter.getItemAt(it) }.filterIsInstance<BaseMessage>()
        // With nothing shown, Long.MAX_VALUE lets every message through.
        val oldestShown = shown.firstOrNull()?.messageIndex ?: Long.MAX_VALUE
        // Filtering by index drops overlap; for example, if the oldest shown is 70, only indices
        // below 70 are kept. Inserting at 0 keeps older messages above newer ones.
        adapter.addMessages(0, messages.filter { it.messageIndex < oldestShown })
    }

    /** A delivered message: it takes the place of its pending row, if it has one. */
    fun addMessage(message: Message) {
        val adapter = adapter ?: return
        // A pending row with the same sid is swapped for the delivered message, so the message is
        // not shown twice.
        if (adapter.hasMessageInProgressWithSid(message.sid)) {
            adapter.replaceMessage(message)
        } else {
            adapter.addMessage(message)
        }
    }

    fun addPendingMessage(message: TextMessageInProgress) {
        adapter?.addMessageInProgress(message)
    }

    fun addUploadingImage(upload: PhotoUploadInProgress) {
        adapter?.addUploadInProgress(upload)
    }

    fun scrollToBottom() {
        // Nothing is scrolled when the list is empty or the adapter does not exist yet.
        val count = adapter?.itemCount ?: 0
        if (count > 0) {
            scrollToPosition(count - 1)
        }
    }

    fun onComposerSizeChanged(heightPx: Int) {
        composerHeight = heightPx
        updateBottomPadding()
    }

    fun onTypingIndicatorOffsetChanged(offsetPx: Int) {
        typingIndicatorOffset = offsetPx
        updateBottomPadding()
    }

    private fun updateBottomPadding() {
        // Only the bottom padding changes; the other sides keep their current values.
        setPadding(paddingLeft, paddingTop, paddingRight, composerHeight + typingIndicatorOffset)
    }

    private companion object {
        const val PAGE_SIZE = 30
    }
}
