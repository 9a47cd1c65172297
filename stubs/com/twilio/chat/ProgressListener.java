package com.twilio.chat;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): progress of a media upload. */
public abstract class ProgressListener {

    public abstract void onStarted();

    public abstract void onProgress(long bytes);

    public abstract void onCompleted(String mediaSid);
}
