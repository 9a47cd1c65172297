package com.twilio.chat;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): what happens in a channel. */
public interface ChannelListener {

    void onMessageAdded(Message message);

    /**
     * Nothing in this stub calls it.
     */
    void onMemberUpdated(Member member, Member.UpdateReason updateReason);

    void onTypingStarted(Channel channel, Member member);

    void onTypingEnded(Channel channel, Member member);

    void onSynchronizationChanged(Channel channel);
}
