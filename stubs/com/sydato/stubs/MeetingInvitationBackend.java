package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the server's meeting invitations (/api/meeting-invitations/): keeps each
 * invitation (a user asked to a meeting) in memory with the user's answer. It acts for the
 * signed-in user of the request: lists a meeting's invitations, or without a meeting the user's
 * own, and lets only the invited user answer. A saved meeting's invitations follow its guests.
 */
public class MeetingInvitationBackend {

    private final Map<Long, JsonObject> invitations = new LinkedHashMap<>();
    private long nextId = 1;

    public static MeetingInvitationBackend register(BackendServer server) {
        MeetingInvitationBackend backend = new MeetingInvitationBackend();
        server.route("GET", "/api/meeting-invitations/", (request, path) ->
                backend.list(server.userOf(request), request.getRequestUrl().queryParameter("meeting")));
        server.route("POST", "/api/meeting-invitations/(\\d+)/accept/", (request, path) ->
                backend.answer(server.userOf(request), Long.parseLong(path.group(1)), "ACCEPTED"));
        server.route("POST", "/api/meeting-invitations/(\\d+)/reject/", (request, path) ->
                backend.answer(server.userOf(request), Long.parseLong(path.group(1)), "REJECTED"));
        return backend;
    }

    /** Invites a user to a meeting; returns the invitation's id. */
    public long invite(long meetingId, long userId) {
        return invite(meetingId, userId, "PENDING");
    }

    /** An invitation the user has answered already (PENDING, ACCEPTED or REJECTED). */
    public synchronized long invite(long meetingId, long userId, String status) {
        long id = nextId++;
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", id);
        invitation.addProperty("meetingId", meetingId);
        invitation.addProperty("userId", userId);
        invitation.addProperty("status", status);
        invitations.put(id, invitation);
        return id;
    }

    /**
     * As the server does when a meeting is saved: withdraws the invitations of users no longer its
     * guests and invites each guest not invited yet.
     */
    synchronized void inviteGuests(long meetingId, List<Long> guests) {
        invitations.values().removeIf(i -> i.get("meetingId").getAsLong() == meetingId
                && !guests.contains(i.get("userId").getAsLong()));
        for (long guest : guests) {
            if (invitations.values().stream().noneMatch(i -> i.get("meetingId").getAsLong() == meetingId
                    && i.get("userId").getAsLong() == guest)) {
                invite(meetingId, guest);
            }
        }
    }

    /** The invitation's status, or null when there is no such invitation. */
    public synchronized String status(long id) {
        JsonObject invitation = invitations.get(id);
        return invitation == null ? null : invitation.get("status").getAsString();
    }

    private synchronized MockResponse list(Integer user, String meeting) {
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        JsonArray found = new JsonArray();
        for (JsonObject invitation : invitations.values()) {
            if (meeting == null ? invitation.get("userId").getAsInt() == user
                    : invitation.get("meetingId").getAsLong() == Long.parseLong(meeting)) {
                found.add(invitation);
            }
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
                .setBody(found.toString());
    }

    private synchronized MockResponse answer(Integer user, long id, String status) {
        JsonObject invitation = invitations.get(id);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        } else if (invitation == null || invitation.get("userId").getAsInt() != user) {
            return new MockResponse().setResponseCode(404);
        }
        invitation.addProperty("status", status);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
                .setBody(invitation.toString());
    }
}
