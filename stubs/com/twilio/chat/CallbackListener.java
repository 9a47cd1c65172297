package com.twilio.chat;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a call's result. */
public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
    }
}
