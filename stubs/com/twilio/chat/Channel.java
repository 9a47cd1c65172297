/*
 * Keeps a channel's members and last consumed message index, which update refreshes from service
 * JSON, and passes service events to listeners. A typing event from a known member starts a typing
 * spell and schedules its end five seconds later. A repeat event only pushes that end back. A
 * message from that author ends the spell at once.
 */
package com.twilio.chat;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a channel the user is in. */
public class Channel {

    /** How long another member counts as typing after their last keystroke. */
    private static final long TYPING_TIMEOUT_MS = 5000;

    private final Service service;
    private final Handler handler;
    private final String sid;
    private final Members members = new Members();
    private final Messages messages;
    private final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Runnable> typingEnds = new HashMap<>();

    Channel(Service service, Handler handler, JSONObject json) {
        this.service = service;
        this.handler = handler;
        this.sid = json.optString("sid");
        this.messages = new Messages(this, service);
        update(json);
    }

    void update(JSONObject json) {
        List<Member> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Member(array.optJSONObject(i)));
        }
        members.set(list);
        messages.setLastConsumedMessageIndex(json.isNull("last_consumed_message_index")
                ? null : json.optLong("last_consumed_message_index"));
    }

    public String getSid() {
        return sid;
    }

    public Messages getMessages() {
        return messages;
    }

    public Members getMembers() {
        return members;
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    /** Tells the other members that the user is typing. */
    public void typing() {
        service.call(() -> service.post("channels/" + sid + "/typing", new JSONObject()), null);
    }

    void messageAdded(Message message) {
        Member author = members.find(message.getAuthor());
        if (author != null && typingEnds.containsKey(author.getIdentity())) {
            handler.removeCallbacks(typingEnds.get(author.getIdentity()));
            typingEnds.remove(author.getIdentity()).run();
        }
        for (ChannelListener listener : listeners) {
            listener.onMessageAdded(message);
        }
    }

    void onEvent(JSONObject event) {
        switch (event.optString("type")) {
            case "message_added":
                messageAdded(new Message(this, service, event.optJSONObject("message")));
                break;
            case "typing":
                Member member = members.find(event.optString("identity"));
                if (member == null) {
                    return;
                }
                Runnable end = typingEnds.remove(member.getIdentity());
                if (end != null) {
                    handler.removeCallbacks(end);
                } else {
                    for (ChannelListener listener : listeners) {
                        listener.onTypingStarted(this, member);
                    }
                }
                Runnable typingEnd = () -> {
                    typingEnds.remove(member.getIdentity());
                    for (ChannelListener listener : listeners) {
                        listener.onTypingEnded(this, member);
                    }
                };
                typingEnds.put(member.getIdentity(), typingEnd);
                handler.postDelayed(typingEnd, TYPING_TIMEOUT_MS);
                break;
            default:
                break;
        }
    }
}
