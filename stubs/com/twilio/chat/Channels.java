package com.twilio.chat;

import android.os.Handler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): the user's channels. */
public class Channels {

    private final Service service;
    private final Handler handler;
    private final Map<String, Channel> subscribed = new LinkedHashMap<>();

    Channels(Service service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    /** The channel with this sid; error 50400 when the user is not one of its members. */
    public void getChannel(String sid, CallbackListener<Channel> listener) {
        service.call(() -> service.get("channels/" + sid), new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                listener.onSuccess(put(json));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onError(errorInfo);
            }
        });
    }

    /** The channels the user is a member of, as the client last heard of them. */
    public List<Channel> getSubscribedChannels() {
        return new ArrayList<>(subscribed.values());
    }

    Channel put(JSONObject json) {
        Channel channel = subscribed.get(json.optString("sid"));
        if (channel == null) {
            channel = new Channel(service, handler, json);
            subscribed.put(channel.getSid(), channel);
        } else {
            channel.update(json);
        }
        return channel;
    }

    Channel find(String sid) {
        return subscribed.get(sid);
    }

    Channel remove(String sid) {
        return subscribed.remove(sid);
    }
}
