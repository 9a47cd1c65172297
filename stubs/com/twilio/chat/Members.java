package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a channel's members. */
public class Members {

    private final List<Member> members = new ArrayList<>();

    public List<Member> getMembersList() {
        return new ArrayList<>(members);
    }

    Member find(String identity) {
        for (Member member : members) {
            if (member.getIdentity().equals(identity)) {
                return member;
            }
        }
        return null;
    }

    void set(List<Member> list) {
        members.clear();
        members.addAll(list);
    }
}
