/*
 * Unlike the Twilio SDK, which keeps a channel's messages in sync through its own client, this
 * stub reads and writes them as JSON through Service's get and post, each run by Service.call.
 */
package com.twilio.chat;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a channel's messages. */
public class Messages {

    private final Channel channel;
    private final Service service;
    private Long lastConsumedMessageIndex;

    Messages(Channel channel, Service service) {
        this.channel = channel;
        this.service = service;
    }

    void setLastConsumedMessageIndex(Long index) {
        lastConsumedMessageIndex = index;
    }

    /** The index of the last message the user has read, or null if none. */
    public Long getLastConsumedMessageIndex() {
        return lastConsumedMessageIndex;
    }

    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        service.call(() -> list(service.get(path() + "?count=" + count)), listener);
    }

    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        service.call(() -> list(service.get(path() + "?count=" + count + "&before=" + index)), listener);
    }

    public void getMessageByIndex(long index, CallbackListener<Message> listener) {
        service.call(() -> new Message(channel, service, service.get(path() + "/" + index)), listener);
    }

    /** Sends a message; the channel's listeners hear of it right after {@code listener}. */
    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        Handler handler = Service.callerHandler();
        service.call(() -> {
            JSONObject body = new JSONObject();
            if (options.attributes != null) {
                body.put("attributes", options.attributes);
            }
            if (options.media != null) {
                body.put("media_sid", upload(options));
            } else {
                body.put("body", options.body);
            }
            return new Message(channel, service, service.post(path(), body));
        }, new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message message) {
                listener.onSuccess(message);
                Service.deliver(handler, () -> channel.messageAdded(message));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onError(errorInfo);
            }
        });
    }

    /** Marks every message of the channel as read by the user. */
    public void setAllMessagesConsumed() {
        service.call(() -> service.post(path() + "/consumed", new JSONObject()).optLong("index", -1),
                new CallbackListener<Long>() {
                    @Override
                    public void onSuccess(Long index) {
                        lastConsumedMessageIndex = index < 0 ? null : index;
                    }
                });
    }

    private String upload(Message.Options options) throws IOException, JSONException, Service.ServiceError {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream input = options.media;
        byte[] buffer = new byte[8192];
        for (int read; (read = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        input.close();
        byte[] data = bytes.toByteArray();
        ProgressListener progress = options.progressListener;
        if (progress != null) {
            progress.onStarted();
        }
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get(options.mediaType);
            }

            @Override
            public long contentLength() {
                return data.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for (int offset = 0; offset < data.length; offset += 8192) {
                    sink.write(data, offset, Math.min(8192, data.length - offset));
                    if (progress != null) {
                        progress.onProgress(Math.min(offset + 8192, data.length));
                    }
                }
            }
        };
        String name = options.mediaFileName == null ? "" : options.mediaFileName;
        String sid = service.post("media?filename=" + android.net.Uri.encode(name), body).getString("sid");
        if (progress != null) {
            progress.onCompleted(sid);
        }
        return sid;
    }

    private List<Message> list(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("messages");
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(new Message(channel, service, array.getJSONObject(i)));
        }
        return messages;
    }

    private String path() {
        return "channels/" + channel.getSid() + "/messages";
    }
}
