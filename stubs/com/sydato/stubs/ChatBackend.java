package com.sydato.stubs;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the chat part of the backend and for the chat service behind the Twilio SDK's
 * stand-in (stubs/com/twilio/chat): it issues chat access tokens to signed-in users, opens
 * one-to-one channels, and keeps channels, members, messages, media and read marks in memory,
 * with a stream of events per user (new messages, typing, joining and leaving channels).
 * Other users' actions come in through its public methods.
 */
public final class ChatBackend {

    private static final class Channel {
        final String sid;
        final List<String> members = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
        final Map<String, Long> consumed = new HashMap<>();

        Channel(String sid) {
            this.sid = sid;
        }
    }

    private final BackendServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Buffer> media = new HashMap<>();
    private final Map<String, String> mediaTypes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> eventRecipients = new ArrayList<>();
    private int nextSid = 1;

    private ChatBackend(BackendServer server) {
        this.server = server;
    }

    static ChatBackend register(BackendServer server) {
        ChatBackend chat = new ChatBackend(server);
        server.route("POST", "/api/v1/chat/token/", (request, path) -> chat.token(request));
        server.route("POST", "/api/v1/chat/channels/", (request, path) -> chat.createChannel(request));
        server.route("GET", "/twilio/channels", (request, path) -> chat.service(request, identity -> chat.channels(identity)));
        server.route("GET", "/twilio/channels/([^/]+)", (request, path) -> chat.service(request, identity -> chat.channel(identity, path.group(1))));
        server.route("GET", "/twilio/channels/([^/]+)/messages", (request, path) -> chat.service(request, identity -> chat.messages(identity, path.group(1), request)));
        server.route("GET", "/twilio/channels/([^/]+)/messages/(\\d+)", (request, path) -> chat.service(request, identity -> chat.message(identity, path.group(1), Integer.parseInt(path.group(2)))));
        server.route("POST", "/twilio/channels/([^/]+)/messages", (request, path) -> chat.service(request, identity -> chat.postMessage(identity, path.group(1), new JSONObject(request.getBody().readUtf8()))));
        server.route("POST", "/twilio/channels/([^/]+)/messages/consumed", (request, path) -> chat.service(request, identity -> chat.consume(identity, path.group(1))));
        server.route("POST", "/twilio/channels/([^/]+)/typing", (request, path) -> chat.service(request, identity -> chat.typing(path.group(1), identity)));
        server.route("POST", "/twilio/media", (request, path) -> chat.service(request, identity -> chat.upload(request)));
        server.route("GET", "/twilio/media/([^/]+)", (request, path) -> chat.download(path.group(1)));
        server.route("GET", "/twilio/events", (request, path) -> chat.service(request, identity -> chat.events(identity, request)));
        return chat;
    }

    private interface ServiceCall {
        Object answer(String identity) throws JSONException;
    }

    // ---- what other users do ----

    /** A user that chat members can be, with the name and avatar that others see. */
    public synchronized void addUser(int id, String firstName, String lastName, String avatar) {
        try {
            users.put(String.valueOf(id), new JSONObject().put("first_name", firstName)
                    .put("last_name", lastName).put("avatar", avatar == null ? JSONObject.NULL : avatar));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one-to-one channel of two users, opened if there is none yet. */
    public synchronized String openChannel(int userId, int otherUserId) {
        String a = String.valueOf(userId);
        String b = String.valueOf(otherUserId);
        for (Channel channel : channels.values()) {
            if (channel.members.size() == 2 && channel.members.contains(a) && channel.members.contains(b)) {
                return channel.sid;
            }
        }
        Channel channel = new Channel("CH" + nextSid++);
        channel.members.add(a);
        channel.members.add(b);
        channels.put(channel.sid, channel);
        try {
            for (String member : channel.members) {
                event(member, "channel_joined", channel.sid, "channel", channelJson(channel, member));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return channel.sid;
    }

    /** A text message from a member. */
    public synchronized JSONObject sendMessage(String channelSid, int fromUserId, String body) {
        try {
            return (JSONObject) postMessage(String.valueOf(fromUserId), channelSid, new JSONObject().put("body", body));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member is typing. */
    public synchronized void typing(String channelSid, int userId) {
        typing(channelSid, String.valueOf(userId));
    }

    /** Removes a member from a channel. */
    public synchronized void removeMember(String channelSid, int userId) {
        String identity = String.valueOf(userId);
        channels.get(channelSid).members.remove(identity);
        event(identity, "channel_deleted", channelSid, null, null);
    }

    /** The channel's messages, oldest first. */
    public synchronized List<JSONObject> messages(String channelSid) {
        return new ArrayList<>(channels.get(channelSid).messages);
    }

    /** The bytes of an uploaded file. */
    public synchronized byte[] media(String mediaSid) {
        return media.get(mediaSid).clone().readByteArray();
    }

    // ---- the app's chat endpoints ----

    private synchronized MockResponse token(RecordedRequest request) {
        Integer user = server.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        try {
            String grant = new JSONObject().put("identity", String.valueOf(user))
                    .put("url", server.url() + "twilio/").toString();
            // The token is only URL-safe Base64 of a plain JSON grant that names the user and this
            // server's chat URL, and it is accepted again only by looking it up in the tokens map;
            // a Twilio access token is instead a signed JWT.
            String token = Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            tokens.put(token, String.valueOf(user));
            return json(new JSONObject().put("token", token));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized MockResponse createChannel(RecordedRequest request) {
        Integer user = server.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            int other = body.getInt("user_id");
            if (other == user || !users.containsKey(String.valueOf(other))) {
                return new MockResponse().setResponseCode(400);
            }
            return json(new JSONObject().put("channel_sid", openChannel(user, other)));
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    // ---- the chat service ----

    private synchronized MockResponse service(RecordedRequest request, ServiceCall call) {
        String identity = tokens.get(request.getHeader("X-Twilio-Token"));
        if (identity == null) {
            return error(401, 20101, "Invalid access token");
        }
        try {
            Object answer = call.answer(identity);
            return answer instanceof MockResponse ? (MockResponse) answer : json((JSONObject) answer);
        } catch (JSONException e) {
            return error(400, 50000, e.getMessage());
        }
    }

    /** The user's channels, the one with the latest message first. */
    private JSONObject channels(String identity) throws JSONException {
        List<Channel> mine = new ArrayList<>();
        for (Channel channel : channels.values()) {
            if (channel.members.contains(identity)) {
                mine.add(channel);
            }
        }
        mine.sort((a, b) -> Long.compare(lastActivity(b), lastActivity(a)));
        JSONArray list = new JSONArray();
        for (Channel channel : mine) {
            list.put(channelJson(channel, identity));
        }
        return new JSONObject().put("channels", list).put("last_event", events.size());
    }

    private Object channel(String identity, String sid) throws JSONException {
        Channel channel = channels.get(sid);
        if (channel == null || !channel.members.contains(identity)) {
            return notMember();
        }
        return channelJson(channel, identity);
    }

    private Object messages(String identity, String sid, RecordedRequest request) throws JSONException {
        Channel channel = channels.get(sid);
        if (channel == null || !channel.members.contains(identity)) {
            return notMember();
        }
        String before = request.getRequestUrl().queryParameter("before");
        int end = before == null ? channel.messages.size() : Math.min(channel.messages.size(), Integer.parseInt(before) + 1);
        int count = Integer.parseInt(request.getRequestUrl().queryParameter("count"));
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, end - count); i < end; i++) {
            list.put(channel.messages.get(i));
        }
        return new JSONObject().put("messages", list);
    }

    private Object message(String identity, String sid, int index) {
        Channel channel = channels.get(sid);
        if (channel == null || !channel.members.contains(identity)) {
            return notMember();
        }
        return index < channel.messages.size() ? channel.messages.get(index) : error(404, 50300, "Message not found");
    }

    private Object postMessage(String identity, String sid, JSONObject body) throws JSONException {
        Channel channel = channels.get(sid);
        if (channel == null || !channel.members.contains(identity)) {
            return notMember();
        }
        int index = channel.messages.size();
        JSONObject message = new JSONObject()
                .put("sid", "IM" + nextSid++)
                .put("index", index)
                .put("author", identity)
                .put("body", body.optString("body"))
                .put("date_created", System.currentTimeMillis())
                .put("attributes", body.optJSONObject("attributes") == null ? new JSONObject() : body.getJSONObject("attributes"));
        String mediaSid = body.optString("media_sid", null);
        if (mediaSid != null) {
            message.put("media", new JSONObject().put("sid", mediaSid).put("content_type", mediaTypes.get(mediaSid)));
        }
        channel.messages.add(message);
        channel.consumed.put(identity, (long) index);
        for (String member : channel.members) {
            if (!member.equals(identity)) {
                event(member, "message_added", sid, "message", message);
            }
        }
        return message;
    }

    private Object consume(String identity, String sid) throws JSONException {
        Channel channel = channels.get(sid);
        if (channel == null || !channel.members.contains(identity)) {
            return notMember();
        }
        long index = channel.messages.size() - 1;
        if (index >= 0) {
            channel.consumed.put(identity, index);
        }
        return new JSONObject().put("index", index);
    }

    private JSONObject typing(String sid, String identity) {
        Channel channel = channels.get(sid);
        for (String member : channel.members) {
            if (!member.equals(identity)) {
                event(member, "typing", sid, "identity", identity);
            }
        }
        return new JSONObject();
    }

    private JSONObject upload(RecordedRequest request) throws JSONException {
        String sid = "ME" + nextSid++;
        media.put(sid, request.getBody().clone());
        mediaTypes.put(sid, request.getHeader("Content-Type"));
        return new JSONObject().put("sid", sid);
    }

    private synchronized MockResponse download(String sid) {
        Buffer bytes = media.get(sid);
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", mediaTypes.get(sid)).setBody(bytes.clone());
    }

    private JSONObject events(String identity, RecordedRequest request) throws JSONException {
        int after = Integer.parseInt(request.getRequestUrl().queryParameter("after"));
        JSONArray list = new JSONArray();
        for (int i = after; i < events.size(); i++) {
            if (eventRecipients.get(i).equals(identity)) {
                list.put(events.get(i));
            }
        }
        return new JSONObject().put("events", list);
    }

    // ---- helpers ----

    private JSONObject channelJson(Channel channel, String identity) throws JSONException {
        JSONArray members = new JSONArray();
        for (String member : channel.members) {
            JSONObject attributes = users.get(member);
            members.put(new JSONObject().put("identity", member)
                    .put("attributes", attributes == null ? new JSONObject() : attributes));
        }
        Long consumed = channel.consumed.get(identity);
        return new JSONObject().put("sid", channel.sid).put("members", members)
                .put("last_consumed_message_index", consumed == null ? JSONObject.NULL : consumed);
    }

    private static long lastActivity(Channel channel) {
        return channel.messages.isEmpty() ? 0 : channel.messages.get(channel.messages.size() - 1).optLong("date_created");
    }

    private void event(String recipient, String type, String channelSid, String key, Object value) {
        try {
            JSONObject event = new JSONObject().put("id", events.size() + 1).put("type", type)
                    .put("channel_sid", channelSid);
            if (key != null) {
                event.put(key, value);
            }
            events.add(event);
            eventRecipients.add(recipient);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse notMember() {
        return error(403, 50400, "User not member of channel");
    }

    private static MockResponse error(int status, int code, String message) {
        try {
            return json(new JSONObject().put("code", code).put("message", message)).setResponseCode(status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse json(JSONObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }
}
