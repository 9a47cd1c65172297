package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the server's copy of the users' personal meetings (/api/schedule-items/): keeps
 * them in memory, gives each new one an id, and a meeting id to one with guests, whom it invites
 * (in {@link MeetingInvitationBackend}). It acts for the signed-in user of the request: lists the
 * meetings the user organizes or is a guest of, saves new ones as theirs and lets only the
 * organizer change one (the invitations then follow its guests). Also the
 * registrations for sessions that need one (/api/session-registrations/): each session's
 * capacity, its registrants and its wait list, for the signed-in user of the request (who reads
 * their place, registers or leaves).
 */
public class AdHocScheduleBackend {

    private final Map<Long, JsonObject> items = new LinkedHashMap<>();
    private long nextId = 1;
    /** By "guide/session": the places, the registered users and the wait list in order. */
    private final Map<String, Integer> capacities = new HashMap<>();
    private final Map<String, List<Integer>> registered = new HashMap<>();
    private final Map<String, List<Integer>> waitlists = new HashMap<>();

    public static AdHocScheduleBackend register(BackendServer server) {
        AdHocScheduleBackend backend = new AdHocScheduleBackend();
        server.route("POST", "/api/session-registrations/(\\d+)/(\\d+)/", (request, path) ->
                backend.registration(server.userOf(request), path.group(1) + "/" + path.group(2), true));
        server.route("DELETE", "/api/session-registrations/(\\d+)/(\\d+)/", (request, path) ->
                backend.registration(server.userOf(request), path.group(1) + "/" + path.group(2), false));
        server.route("GET", "/api/session-registrations/(\\d+)/(\\d+)/", (request, path) ->
                backend.registration(server.userOf(request), path.group(1) + "/" + path.group(2), null));
        server.route("GET", "/api/schedule-items/", (request, path) -> {
            Integer user = server.userOf(request);
            if (user == null) {
                return new MockResponse().setResponseCode(401);
            }
            JsonArray found = new JsonArray();
            for (JsonObject item : backend.items()) {
                boolean guest = item.has("guests") && item.getAsJsonArray("guests").contains(new JsonPrimitive(user));
                if ((matches(item, "user", user.toString()) || guest)
                        && matches(item, "user", request.getRequestUrl().queryParameter("user"))
                        && matches(item, "guide", request.getRequestUrl().queryParameter("guide"))
                        && matches(item, "meeting_id", request.getRequestUrl().queryParameter("meeting_id"))) {
                    found.add(item);
                }
            }
            return json(200, found.toString());
        });
        server.route("POST", "/api/schedule-items/", (request, path) -> {
            Integer user = server.userOf(request);
            return user == null ? new MockResponse().setResponseCode(401)
                    : json(201, backend.store(server, user, null, request.getBody().readUtf8()).toString());
        });
        server.route("PUT", "/api/schedule-items/(\\d+)/", (request, path) -> {
            Integer user = server.userOf(request);
            if (user == null) {
                return new MockResponse().setResponseCode(401);
            }
            JsonObject stored = backend.store(server, user, Long.parseLong(path.group(1)), request.getBody().readUtf8());
            return stored == null ? new MockResponse().setResponseCode(404) : json(200, stored.toString());
        });
        return backend;
    }

    /** The places of a guide's session; one without is unlimited. */
    public synchronized void setCapacity(int guideId, long sessionId, int places) {
        capacities.put(guideId + "/" + sessionId, places);
    }

    /** The user's place in the session: REGISTERED, WAITLISTED or NONE. */
    public synchronized String registrationOf(int guideId, long sessionId, int userId) {
        String key = guideId + "/" + sessionId;
        return registered.getOrDefault(key, new ArrayList<>()).contains(userId) ? "REGISTERED"
                : waitlists.getOrDefault(key, new ArrayList<>()).contains(userId) ? "WAITLISTED" : "NONE";
    }

    /** Registers the user (or wait-lists them), or unregisters them, as another user's phone does. */
    public void register(int guideId, long sessionId, int userId, boolean register) {
        registration(userId, guideId + "/" + sessionId, register);
    }

    /**
     * Registers the user, or puts them on the wait list of a full session; or unregisters them,
     * giving their place to the first waiting; or (register null) changes nothing. Answers the
     * user's place and the places left.
     */
    private synchronized MockResponse registration(Integer user, String key, Boolean register) {
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        List<Integer> in = registered.computeIfAbsent(key, k -> new ArrayList<>());
        List<Integer> waiting = waitlists.computeIfAbsent(key, k -> new ArrayList<>());
        Integer places = capacities.get(key);
        if (Boolean.TRUE.equals(register) && !in.contains(user) && !waiting.contains(user)) {
            (places == null || in.size() < places ? in : waiting).add(user);
        } else if (Boolean.FALSE.equals(register) && (in.remove(user) || waiting.remove(user))) {
            if (places != null && in.size() < places && !waiting.isEmpty()) {
                in.add(waiting.remove(0));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", in.contains(user) ? "REGISTERED" : waiting.contains(user) ? "WAITLISTED" : "NONE");
        answer.addProperty("spots_remaining", places == null ? null : Math.max(0, places - in.size()));
        return json(200, answer.toString());
    }

    /** The meetings kept, oldest first. */
    public synchronized List<JsonObject> items() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : items.values()) {
            copies.add(item.deepCopy());
        }
        return copies;
    }

    /** Saves the user's meeting (a new one when id is null); null when it is not theirs to change. */
    private synchronized JsonObject store(BackendServer server, int user, Long id, String body) {
        if (id != null && (!items.containsKey(id) || !matches(items.get(id), "user", String.valueOf(user)))) {
            return null;
        }
        JsonObject item = new JsonParser().parse(body).getAsJsonObject();
        long itemId = id != null ? id : nextId++;
        item.addProperty("id", itemId);
        item.addProperty("user", user);
        boolean hasGuests = item.has("guests") && item.getAsJsonArray("guests").size() > 0;
        if (hasGuests && (!item.has("meeting_id") || item.get("meeting_id").isJsonNull())) {
            item.addProperty("meeting_id", itemId);
        }
        // A meeting whose guests are all gone still withdraws their invitations.
        if (item.has("meeting_id") && !item.get("meeting_id").isJsonNull()) {
            List<Long> guests = new ArrayList<>();
            if (hasGuests) {
                item.getAsJsonArray("guests").forEach(guest -> guests.add(guest.getAsLong()));
            }
            server.meetingInvitations.inviteGuests(item.get("meeting_id").getAsLong(), guests);
        }
        items.put(itemId, item);
        return item.deepCopy();
    }

    private static boolean matches(JsonObject item, String field, String value) {
        return value == null || (item.has(field) && !item.get(field).isJsonNull()
                && item.get(field).getAsString().equals(value));
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body);
    }
}
