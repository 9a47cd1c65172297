/*
 * Builds a fixed message from service JSON, turning absent attributes into an empty object and
 * absent media into null. The author is resolved to a member only when asked, through the
 * channel's current list. Media.download fetches the bytes through the service and writes them to
 * the caller's stream. Equality compares sid, body and index, while the hash uses sid alone.
 */
package com.twilio.chat;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a channel's message. */
public class Message {

    /** A message's attached file, kept by the chat service. */
    public static class Media {

        private final Service service;
        private final String sid;
        private final String type;

        Media(Service service, JSONObject json) {
            this.service = service;
            this.sid = json.optString("sid");
            this.type = json.optString("content_type");
        }

        public String getSid() {
            return sid;
        }

        public String getType() {
            return type;
        }

        /** Writes the file's bytes to {@code output}. */
        public void download(OutputStream output, StatusListener listener) {
            service.call(() -> {
                output.write(service.download("media/" + sid));
                return Boolean.TRUE;
            }, new CallbackListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    listener.onSuccess();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    listener.onError(errorInfo);
                }
            });
        }
    }

    /** What to send: a text body, or a file with its type, name and upload progress. */
    public static class Options {
        String body;
        InputStream media;
        String mediaType;
        String mediaFileName;
        ProgressListener progressListener;
        JSONObject attributes;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withMedia(InputStream media, String contentType) {
            this.media = media;
            this.mediaType = contentType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.mediaFileName = fileName;
            return this;
        }

        public Options withMediaProgressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public Options withAttributes(JSONObject attributes) {
            this.attributes = attributes;
            return this;
        }
    }

    public static Options options() {
        return new Options();
    }

    private final Channel channel;
    private final String sid;
    private final long index;
    private final String author;
    private final String body;
    private final Date dateCreated;
    private final JSONObject attributes;
    private final Media media;

    Message(Channel channel, Service service, JSONObject json) {
        this.channel = channel;
        sid = json.optString("sid");
        index = json.optLong("index");
        author = json.optString("author");
        body = json.optString("body");
        dateCreated = new Date(json.optLong("date_created"));
        JSONObject attrs = json.optJSONObject("attributes");
        attributes = attrs == null ? new JSONObject() : attrs;
        JSONObject mediaJson = json.optJSONObject("media");
        media = mediaJson == null ? null : new Media(service, mediaJson);
    }

    public String getSid() {
        return sid;
    }

    public long getMessageIndex() {
        return index;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public String getChannelSid() {
        return channel.getSid();
    }

    public Channel getChannel() {
        return channel;
    }

    /** The author as a member of the channel, or null once the author has left it. */
    public Member getMember() {
        return channel.getMembers().find(author);
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public boolean hasMedia() {
        return media != null;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Message && ((Message) other).sid.equals(sid)
                && ((Message) other).body.equals(body) && ((Message) other).index == index;
    }

    @Override
    public int hashCode() {
        return sid.hashCode();
    }
}
