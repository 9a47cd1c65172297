package com.twilio.chat;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): changes to the user's channels. */
public interface ChatClientListener {

    /** The user was added to a channel. */
    void onChannelJoined(Channel channel);

    /** The channel is gone for the user, e.g. the user was removed from it. */
    void onChannelDeleted(Channel channel);
}
