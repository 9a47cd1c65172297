/*
 * Implements every ChannelListener callback as a no-op, so a subclass overrides only the events it
 * needs instead of all five.
 */
package com.sydato.chat.conversationlist

import com.twilio.chat.Channel
import com.twilio.chat.ChannelListener
import com.twilio.chat.Member
import com.twilio.chat.Message

/** A ChannelListener that does nothing unless a callback is overridden. */
open class EmptyChannelListener : ChannelListener {

    override fun onMessageAdded(message: Message) {}

    override fun onMemberUpdated(member: Member, updateReason: Member.UpdateReason) {}

    override fun onTypingStarted(channel: Channel, member: Member) {}

    override fun onTypingEnded(channel: Channel, member: Member) {}

    override fun onSynchronizationChanged(channel: Channel) {}
}
