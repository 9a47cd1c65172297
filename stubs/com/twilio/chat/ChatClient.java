package com.twilio.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Twilio Programmable Chat SDK's client (com.twilio:chat-android can't be had).
 * It works with the chat service of the backend stand-in, whose address and the user's identity
 * the access token carries: it loads the user's channels, and polls the service for what the
 * other members do (their messages, typing, the user's joining or leaving channels).
 */
public class ChatClient {

    private static final long POLL_INTERVAL_MS = 300;

    private final Service service;
    private final Handler handler;
    private final Channels channels;
    private ChatClientListener listener;
    private long lastEvent;

    private ChatClient(Service service, Handler handler) {
        this.service = service;
        this.handler = handler;
        this.channels = new Channels(service, handler);
    }

    /** Connects with an access token issued by the chat service. */
    public static void create(Context context, String token, CallbackListener<ChatClient> listener) {
        ChatClient client;
        try {
            client = new ChatClient(new Service(token), new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            listener.onError(new ErrorInfo(20101, "Invalid access token"));
            return;
        }
        client.service.call(() -> client.service.get("channels"), new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray array = json.optJSONArray("channels");
                for (int i = 0; array != null && i < array.length(); i++) {
                    client.channels.put(array.optJSONObject(i));
                }
                client.lastEvent = json.optLong("last_event");
                client.startPolling();
                listener.onSuccess(client);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                client.shutdown();
                listener.onError(errorInfo);
            }
        });
    }

    public String getMyIdentity() {
        return service.identity;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
    }

    public void shutdown() {
        service.shutdown();
    }

    /**
     * This stub learns what other members do by polling the service over HTTP every 300 ms. The
     * SDK instead keeps a live connection to Twilio, which pushes these events to it.
     */
    private void startPolling() {
        Thread poller = new Thread(() -> {
            while (!service.shutDown) {
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                    JSONObject json = service.get("events?after=" + lastEvent);
                    JSONArray events = json.getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        lastEvent = Math.max(lastEvent, event.getLong("id"));
                        handler.post(() -> onEvent(event));
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // The service is unreachable for now: try again on the next round.
                }
            }
        }, "chat-events");
        poller.setDaemon(true);
        poller.start();
    }

    private void onEvent(JSONObject event) {
        if (service.shutDown) {
            return;
        }
        String type = event.optString("type");
        if (type.equals("channel_joined")) {
            Channel channel = channels.put(event.optJSONObject("channel"));
            if (listener != null) {
                listener.onChannelJoined(channel);
            }
        } else if (type.equals("channel_deleted")) {
            Channel channel = channels.remove(event.optString("channel_sid"));
            if (channel != null && listener != null) {
                listener.onChannelDeleted(channel);
            }
        } else {
            Channel channel = channels.find(event.optString("channel_sid"));
            if (channel != null) {
                channel.onEvent(event);
            }
        }
    }
}
