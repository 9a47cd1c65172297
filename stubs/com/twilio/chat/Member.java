package com.twilio.chat;

import org.json.JSONObject;

/** Stand-in for the Twilio Programmable Chat SDK (not to be had here): a channel's member. */
public class Member {

    /**
     * The SDK's UpdateReason has more values, but this stub has only ATTRIBUTES.
     */
    public enum UpdateReason {
        ATTRIBUTES
    }

    private final String identity;
    private JSONObject attributes;

    Member(JSONObject json) {
        identity = json.optString("identity");
        attributes = json.optJSONObject("attributes");
        if (attributes == null) {
            attributes = new JSONObject();
        }
    }

    public String getIdentity() {
        return identity;
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    void setAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }
}
