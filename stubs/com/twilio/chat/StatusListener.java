package com.twilio.chat;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a call without a result. */
public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
    }
}
