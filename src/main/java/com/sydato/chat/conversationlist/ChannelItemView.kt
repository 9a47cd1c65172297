/*
 * Renders one row of the conversation list for a Twilio chat channel: the other member's name and
 * avatar, a preview and time of the last message, and a medium typeface when that message is
 * unread. bindObject resets the row, moves the listener onto the new channel and starts fetching.
 * fetchUser fills userAttributes at once, while fetchLastMessage fills lastMessage in a callback,
 * and channel events re-run both. Each path ends in refreshView, which shows a skeleton and blocks
 * taps until the user and the last message, or its absence, are known.
 */
package com.sydato.chat.conversationlist

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.sydato.bindableadapter.Bindable
import com.sydato.chat.R
import com.sydato.chat.conversation.ConversationActivity
import com.sydato.chat.util.UserMetadata
import com.sydato.models.util.UserUtil
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.CircularUserImageView
import com.sydato.ui.component.DateTimeTextView
import com.sydato.ui.themeable.ChameleonGBFrameLayout
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.Member
import com.twilio.chat.Message

class ChannelItemView(context: Context, attrs: AttributeSet) : ChameleonGBFrameLayout(context, attrs), Bindable<Channel> {

    private var channel: Channel? = null
    private var lastMessage: Message? = null
    /**
     * Stays null until a member other than the current user is found; refreshView counts null as
     * still loading and shows the anonymous name.
     */
    private var userAttributes: UserMetadata? = null

    private var isUnread = false
    /**
     * Set only when the last-message fetch returns an empty list, so an empty channel can still
     * leave the loading state.
     */
    private var hasNoMessages = false

    /**
     * Passed to ConversationActivity.start on tap; the adapter overwrites it on every bind.
     */
    var chatContext: String = "notification_center_messages"

    var onConversationSelectedListener: (() -> Unit)? = null

    /**
     * Created once per view and reused by refreshView, which switches all three row texts between
     * them together.
     */
    private val normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL)
    private val mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    private val loadingSkeleton: SkeletonView
        get() = findViewById(R.id.loadingSkeleton)

    private val channelFriendlyName: TextView
        get() = findViewById(R.id.channelFriendlyName)

    private val chatUserImageView: CircularUserImageView
        get() = findViewById(R.id.chatUserImageView)

    private val lastMessageText: TextView
        get() = findViewById(R.id.lastMessageText)

    private val channelLastSent: DateTimeTextView
        get() = findViewById(R.id.channelLastSent)

    /**
     * A single listener object per view, so bindObject can remove exactly this instance from the
     * previous channel.
     */
    private val channelListener = object : EmptyChannelListener() {
        override fun onMemberUpdated(member: Member, updateReason: Member.UpdateReason) {
            super.onMemberUpdated(member, updateReason)

            if (channel != null) {
                // Only attribute updates re-run fetchUser, and that only has an effect while
                // userAttributes is still null.
                if (updateReason == Member.UpdateReason.ATTRIBUTES) {
                    fetchUser(this@ChannelItemView.channel!!)
                }
            }

            refreshView()
        }

        override fun onMessageAdded(message: Message) {
            super.onMessageAdded(message)
            if (channel != null) {
                fetchLastMessage(this@ChannelItemView.channel!!)
            }
        }

        override fun onSynchronizationChanged(channel: Channel) {
            if (this@ChannelItemView.channel == null) {
                return
            }

            // Events for any channel other than the bound one are ignored.
            if (channel.sid == this@ChannelItemView.channel!!.sid) {
                fetchUser(channel)
                fetchLastMessage(channel)
                refreshView()
            }
        }
    }

    private fun fetchLastMessage(channel: Channel) {
        // Without a messages object nothing is fetched; a later synchronization or message-added
        // event tries again.
        if (channel.messages == null) {
            return
        }

        channel.messages.getLastMessages(1, object : CallbackListener<List<Message>>() {
            override fun onSuccess(messages: List<Message>) {
                // The result may arrive after this recycled row was bound to another channel;
                // comparing references drops such stale results.
                if (this@ChannelItemView.channel != channel) {
                    return
                }

                if (!messages.isEmpty()) {
                    lastMessage = messages[0]
                } else {
                    hasNoMessages = true
                    lastMessage = null
                }

                refreshView()
            }
        })
    }

    /**
     * Takes the first member whose identity differs from the current user's id. Returns without
     * change if a user is already known, the member list is null, or no other member exists; a
     * null channel throws.
     */
    private fun fetchUser(channel: Channel?) {
        if (userAttributes != null) {
            return
        }

        if (channel!!.members == null) {
            return
        }

        val otherUser = channel.members.membersList.firstOrNull {
            it.identity != GlobalsUtil.CURRENT_USER!!.id.toString()
        } ?: return

        userAttributes = UserMetadata(otherUser.attributes)
    }

    private fun refreshView() {
        // Example: lastMessage null with hasNoMessages false means the fetch is pending, so
        // loading is true; an empty result sets hasNoMessages and clears it, provided
        // userAttributes is set.
        val loading = (lastMessage == null && hasNoMessages.not()) || userAttributes == null

        loadingSkeleton.setLoading(loading)

        if (loading) {
            // Clearing the listener keeps a half-loaded row from opening a conversation.
            setOnClickListener(null)
        } else {
            setOnClickListener {
                ConversationActivity.start(context, channel!!.sid, chatContext, null)
                if (onConversationSelectedListener != null) onConversationSelectedListener!!()
            }
        }

        if (userAttributes != null) {
            channelFriendlyName.text = UserUtil.getName(userAttributes!!.firstName, userAttributes!!.lastName)
            chatUserImageView.setUrl(userAttributes!!.avatar, UserUtil.getName(userAttributes!!.firstName, userAttributes!!.lastName))
        } else {
            channelFriendlyName.text = context.getString(R.string.ANONYMOUS_USER)
        }

        if (lastMessage != null) {
            // Our own last message never looks unread. Anyone else's is unread when its index
            // exceeds lastConsumedMessageIndex, with null read as -1, so index 0 counts as unread
            // when nothing has been consumed.
            if (lastMessage!!.author == GlobalsUtil.CURRENT_USER!!.id.toString()) {
                channelFriendlyName.typeface = normalTypeface
                lastMessageText.typeface = normalTypeface
                channelLastSent.typeface = normalTypeface
            } else if (lastMessage!!.messageIndex > (channel!!.messages.lastConsumedMessageIndex ?: -1L)) {
                channelFriendlyName.typeface = mediumTypeface
                lastMessageText.typeface = mediumTypeface
                channelLastSent.typeface = mediumTypeface
            } else {
                channelFriendlyName.typeface = normalTypeface
                lastMessageText.typeface = normalTypeface
                channelLastSent.typeface = normalTypeface
            }

            channelLastSent.visibility = View.VISIBLE
            channelLastSent.setDate(lastMessage!!.dateCreatedAsDate)

            // Media messages show a fixed label instead of their body.
            if (lastMessage!!.hasMedia()) {
                lastMessageText.text = context.getString(R.string.IMAGE)
            } else {
                lastMessageText.text = lastMessage!!.messageBody
            }
        } else {
            lastMessageText.text = null
            channelLastSent.visibility = View.GONE
        }
    }

    override fun bindObject(channel: Channel) {
        // Detaching first stops a recycled row from reacting to events of the channel it showed
        // before.
        this.channel?.removeListener(channelListener)

        this.channel = channel
        // All per-channel state is cleared before fetching, so values left by a recycled row
        // cannot satisfy refreshView's loading check.
        userAttributes = null
        lastMessage = null
        isUnread = false
        hasNoMessages = false

        setOnClickListener(null)

        fetchUser(channel)

        channel.addListener(channelListener)

        if (channel.messages != null) {
            fetchLastMessage(channel)
        }

        refreshView()
    }
}
