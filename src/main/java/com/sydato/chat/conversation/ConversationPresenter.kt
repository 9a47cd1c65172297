/*
 * A presenter for one conversation. The screen sets the chat context, guide id and the user's
 * identity, then hands over the channel once it is fetched. From then on it listens to the channel
 * to show incoming messages and typing and to mark messages consumed. It sends text and image
 * messages as pending rows first, so they appear at once, and shutDown removes the channel
 * listener.
 */
package com.sydato.chat.conversation

import com.sydato.chat.conversationlist.EmptyChannelListener
import com.sydato.chat.util.AnalyticsTrackerMetrics
import com.sydato.chat.util.PhotoUploadInProgress
import com.sydato.chat.util.TextMessageInProgress
import com.sydato.chat.util.UserMetadata
import com.twilio.chat.Channel
import com.twilio.chat.Member
import com.twilio.chat.Message
import java.io.File

/** The conversation's logic: sending, what the channel reports, and the other member. */
class ConversationPresenter(private val metrics: AnalyticsTrackerMetrics, private val view: View) {

    interface View {
        fun scrollToBottom()
        fun addMessage(message: Message)
        fun addPendingMessage(message: TextMessageInProgress)
        fun addPendingImageMessage(uploadInProgress: PhotoUploadInProgress)
        fun showRemovedFromChannelMessageThenFinish()
        fun showUnknownError()
        fun setOtherUser(userMetadata: UserMetadata)
        fun setUserTyping(typing: Boolean)
    }

    /**
     * The chat context and guide id are forwarded to metrics as they stand, possibly null.
     */
    private var chatContext: String? = null
    private var guideId: Int? = null
    private var currentUserIdentity: String? = null
    private var channel: Channel? = null

    /**
     * A single listener object, so shutDown removes exactly the one added in onChannelFetched.
     */
    private val channelListener = object : EmptyChannelListener() {
        override fun onMessageAdded(message: Message) {
            view.addMessage(message)
            view.scrollToBottom()
            // Only messages from others clear the typing indicator and mark everything consumed;
            // the user's own echoed messages do not.
            if (message.author != currentUserIdentity) {
                view.setUserTyping(false)
                message.channel.messages.setAllMessagesConsumed()
            }
        }

        override fun onTypingStarted(channel: Channel, member: Member) = view.setUserTyping(true)

        override fun onTypingEnded(channel: Channel, member: Member) = view.setUserTyping(false)
    }

    fun setChatContext(chatContext: String?) {
        this.chatContext = chatContext
    }

    fun setGuideId(guideId: Int) {
        this.guideId = guideId
    }

    /**
     * Must be set before onChannelFetched, which picks the other member and filters incoming
     * messages by comparing identities.
     */
    fun setCurrentUserIdentity(identity: String) {
        currentUserIdentity = identity
    }

    fun onChannelFetched(channel: Channel) {
        this.channel = channel
        channel.addListener(channelListener)
        // The first member whose identity differs is taken as the other user; with no such member,
        // no other user is set.
        channel.members.membersList.firstOrNull { it.identity != currentUserIdentity }?.let {
            view.setOtherUser(UserMetadata(it.attributes))
        }
        channel.messages.setAllMessagesConsumed()
        // The view is recorded once for each fetched channel.
        metrics.onConversationViewed(chatContext, guideId)
    }

    /** The user typed in the composer. */
    fun onTyping() {
        // Does nothing until a channel has been fetched.
        channel?.typing()
    }

    /** Sends [text]; a blank message is not sent. */
    fun sendMessage(text: String) {
        if (text.isBlank()) {
            return
        }
        // Without a channel, the message is not queued and the view shows an error instead.
        val channel = channel ?: return view.showUnknownError()
        val message = TextMessageInProgress(channel, text)
        // The pending row is added and scrolled to before sending, so it is on screen before the
        // channel reports the delivered message.
        view.addPendingMessage(message)
        view.scrollToBottom()
        message.send()
        metrics.onMessageSent(chatContext, guideId, false)
    }

    fun sendMediaMessage(file: File, mimeType: String, size: Long, height: Int, width: Int) {
        val channel = channel ?: return view.showUnknownError()
        val upload = PhotoUploadInProgress(channel, file, mimeType, size, height, width)
        view.addPendingImageMessage(upload)
        view.scrollToBottom()
        upload.start()
        // Counted when the upload starts, with true marking it as media, whatever the upload's
        // outcome.
        metrics.onMessageSent(chatContext, guideId, true)
    }

    fun onUserRemovedFromChannel() {
        view.showRemovedFromChannelMessageThenFinish()
    }

    fun shutDown() {
        channel?.removeListener(channelListener)
    }
}
