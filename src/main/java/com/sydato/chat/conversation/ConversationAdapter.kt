/*
 * Keeps a chat conversation's rows in one ordered list: delivered messages built by
 * MessageFactory, and our own text and photo messages still in progress. Each item class gets its
 * own view and layout through a registered delegate, and the delegates for the other side's
 * messages also decide whether the avatar shows. New messages are appended or inserted by
 * position. When a delivered message arrives with the same sid as an in-progress row,
 * replaceMessage swaps it in at the slot its messageIndex calls for. The diff callbacks treat
 * messages with the same sid as the same row.
 */
package com.sydato.chat.conversation

import com.sydato.bindableadapter.BindableAdapter
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.bindableadapter.Delegate
import com.sydato.bindableadapter.DelegateAdapter
import com.sydato.chat.R
import com.sydato.chat.conversation.messages.BaseConversationItem
import com.sydato.chat.conversation.messages.BaseMessage
import com.sydato.chat.conversation.messages.MessageFactory
import com.sydato.chat.conversation.messages.OurImageMessage
import com.sydato.chat.conversation.messages.OurImageMessageInProgress
import com.sydato.chat.conversation.messages.OurTextMessage
import com.sydato.chat.conversation.messages.OurTextMessageInProgress
import com.sydato.chat.conversation.messages.TheirImageMessage
import com.sydato.chat.conversation.messages.TheirTextMessage
import com.sydato.chat.conversation.view.messages.OurImageMessageInProgressView
import com.sydato.chat.conversation.view.messages.OurImageMessageView
import com.sydato.chat.conversation.view.messages.OurTextMessageInProgressView
import com.sydato.chat.conversation.view.messages.OurTextMessageView
import com.sydato.chat.conversation.view.messages.TheirImageMessageView
import com.sydato.chat.conversation.view.messages.TheirTextMessageView
import com.sydato.chat.util.PhotoUploadInProgress
import com.sydato.chat.util.TextMessageInProgress
import com.twilio.chat.Message

/**
 * currentUserIdentity is compared with a message's author to decide which side of the conversation
 * it belongs to.
 */
class ConversationAdapter(val currentUserIdentity: String) : DelegateAdapter<BaseConversationItem>(), BindableAdapter.DiffDelegate<Message> {

    /**
     * Builds the concrete row item (ours or theirs, text or image) for each delivered message,
     * using the same identity.
     */
    private val messageFactory = MessageFactory(currentUserIdentity)

    /**
     * Each item class must have a delegate registered here; the delegate pairs that class with its
     * view class and layout.
     */
    init {

        registerDelegate(Delegate(
                OurTextMessage::class.java,
                OurTextMessageView::class.java,
                R.layout.view_our_text_message
        ))

        registerDelegate(object : Delegate<TheirTextMessage, TheirTextMessageView>(
                TheirTextMessage::class.java,
                TheirTextMessageView::class.java,
                R.layout.view_their_text_message
        ) {
            // The avatar shows only on the last message of a run from the other side. For example,
            // with items theirs, theirs, ours at positions 0 to 2, position 0 hides it and
            // position 1 shows it, because the item after it is ours.
            override fun onBindViewHolder(holder: BindableViewHolder<TheirTextMessage, TheirTextMessageView>, data: TheirTextMessage, position: Int, count: Int) {
                super.onBindViewHolder(holder, data, position, count)

                if ((position == count-1) || getItemAt(position + 1).isOurs()) {
                    holder.getItemView().setAvatarVisible(true)
                } else {
                    holder.getItemView().setAvatarVisible(false)
                }
            }
        })

        registerDelegate(Delegate(
                OurImageMessage::class.java,
                OurImageMessageView::class.java,
                R.layout.view_our_image_message
        ))

        registerDelegate(object : Delegate<TheirImageMessage, TheirImageMessageView>(
                TheirImageMessage::class.java,
                TheirImageMessageView::class.java,
                R.layout.view_their_image_message
        ) {
            // Uses the same avatar rule as text rows, so image and text messages from the other
            // side group together.
            override fun onBindViewHolder(holder: BindableViewHolder<TheirImageMessage, TheirImageMessageView>, data: TheirImageMessage, position: Int, count: Int) {
                super.onBindViewHolder(holder, data, position, count)

                if ((position == count-1) || getItemAt(position + 1).isOurs()) {
                    holder.getItemView().setAvatarVisible(true)
                } else {
                    holder.getItemView().setAvatarVisible(false)
                }
            }
        })

        registerDelegate(Delegate(
                OurImageMessageInProgress::class.java,
                OurImageMessageInProgressView::class.java,
                R.layout.view_our_image_message_in_progress
        ))

        registerDelegate(Delegate(
                OurTextMessageInProgress::class.java,
                OurTextMessageInProgressView::class.java,
                R.layout.view_our_text_message_in_progress
        ))
    }

    // Position right after the last message with a lower index, or 0 if there is none
    private fun findCorrectIndexForMessage(
        item: Message,
    ): Int {
        val index = item.messageIndex
        // An empty list puts the message at the front.
        if (itemCount == 0) return 0
        // Scanning from the end returns just after the highest-positioned lower index. For
        // example, messageIndex values 3, 5, 7 and an incoming 6: 7 is skipped, 5 matches at
        // position 1, and the method returns 2.
        for (position in itemCount - 1 downTo 0) {
            val current = getItemAt(position)
            // Items that are not BaseMessage, such as in-progress rows, never match, so they don't
            // anchor the position.
            if (current is BaseMessage && current.messageIndex < index) {
                return position + 1
            }
        }
        return 0
    }

    /**
     * Returns the position of the in-progress text or image row with this sid, or -1. With
     * duplicates, the one nearest the end is found first.
     */
    private fun findIndexOfMessageInProgress(sid: String): Int {
        for (position in itemCount - 1 downTo 0) {
            val found = when (val item = getItemAt(position)) {
                is OurImageMessageInProgress -> sid == item.sid
                is OurTextMessageInProgress -> sid == item.sid
                else -> false
            }
            if (found) return position
        }
        return -1
    }

    fun addMessage(message: Message) {
        addItem(messageFactory.createMessage(message))

        // When an incoming message follows another of theirs, the earlier row is rebound so its
        // avatar rule runs again and the avatar moves to the new last message.
        if (message.isOurs().not() and (itemCount >= 2)) {
            getItemAt(itemCount - 2).let {
                if (it is BaseMessage && it.isOurs().not()) {
                    notifyItemChanged(itemCount - 2)
                }
            }
        }
    }

    fun addMessageInProgress(messageInProgress: TextMessageInProgress) {
        addItem(OurTextMessageInProgress(messageInProgress))
    }

    fun addMessages(items: List<Message>) {
        addItems(items.map { messageFactory.createMessage(it) })
    }

    fun addUploadInProgress(uploadInProgress: PhotoUploadInProgress) {
        addItem(OurImageMessageInProgress(uploadInProgress))
    }

    fun hasMessageInProgressWithSid(sid: String): Boolean {
        return findIndexOfMessageInProgress(sid) > -1
    }

    /**
     * The identity match drives the avatar rule in addMessage.
     */
    fun Message.isOurs(): Boolean = author == currentUserIdentity

    fun replaceMessage(item: Message) {
        val sid = item.sid

        val indexOfMessageInProgress = findIndexOfMessageInProgress(sid)
        val correctIndexForMessage = findCorrectIndexForMessage(item)

        // If the in-progress row already sits where the message belongs, it is replaced in place.
        if (indexOfMessageInProgress == correctIndexForMessage) {
            replaceItemAt(indexOfMessageInProgress, messageFactory.createMessage(item))
        } else {
            removeItemAt(indexOfMessageInProgress)
            // Removing first shifts later positions down by one. For example, in-progress at 2 and
            // correct index 5 means removing at 2 and inserting at 4; if the correct index comes
            // first, it is unchanged.
            addItem(if (indexOfMessageInProgress < correctIndexForMessage) correctIndexForMessage - 1 else correctIndexForMessage, messageFactory.createMessage(item))
        }
    }

    /**
     * Content equality uses Message equality, while identity (next) uses sid only.
     */
    override fun areContentsTheSame(
            oldItem: Message,
            newItem: Message,
    ): Boolean = oldItem == newItem

    override fun areItemsTheSame(
            oldItem: Message,
            newItem: Message,
    ): Boolean = oldItem.sid == newItem.sid

    fun addMessages(position: Int, items: List<Message>) {
        // Inserts at position instead of appending.
        addItems(position, items.map { messageFactory.createMessage(it) })
    }

}
