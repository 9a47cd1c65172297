/*
 * Binds Twilio channels to ChannelItemView rows inflated from view_channel_item. After each bind
 * it copies the adapter's chatContext and selection callback onto the row, so changing either
 * field reaches a row only when it is next bound.
 */
package com.sydato.chat.conversationlist

import com.sydato.bindableadapter.BindableAdapter
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.chat.R
import com.twilio.chat.Channel

class ConversationListAdapter : BindableAdapter<Channel, ChannelItemView>(R.layout.view_channel_item) {

    var onConversationSelectedListener: (() -> Unit)? = null
    var chatContext: String = "notification_center_messages"

    override fun onBindBindableViewHolder(bindableViewHolder: BindableViewHolder<Channel, ChannelItemView>, data: Channel) {
        super.onBindBindableViewHolder(bindableViewHolder, data)

        bindableViewHolder.getItemView().chatContext = chatContext
        bindableViewHolder.getItemView().onConversationSelectedListener = onConversationSelectedListener
    }

}
