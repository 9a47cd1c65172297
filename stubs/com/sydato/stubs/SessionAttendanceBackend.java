/*
 * Keeps each guide's attendees with generated badge codes, each session's capacity and its
 * attendance records in memory, with sessions keyed by the string guide/session. Every route is
 * wrapped by verifier, so a request reaches its handler only when it has a session user, the
 * path's guide resolves to an id and that user holds GUIDE_VERIFY_ATTENDEE there; anything else,
 * including a request with no sign-in, gets 403. Verify looks the attendee up by exact code or
 * case-insensitive email, and the last match wins. It reports already_verified if that same
 * attendee object is already recorded, and session_full when the record count has reached the
 * capacity. Otherwise it adds a record stamped with the current time. Record pages start at 1 and
 * hold PAGE_SIZE items. Search matches a lowercase substring of first name, last name and email,
 * and delete looks for the record id in every session of the guide.
 */
package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the server's session check-ins (/api/v1/session-attendance/, part of
 * {@link BackendServer}): the attendees of each guide (by product identifier) with their badge codes
 * ({@code gbid:<attendeeId>:<secret>}), each session's capacity and its attendance records. It checks
 * attendees in by badge code or email, lists the records in pages of {@link #PAGE_SIZE}, searches
 * them and removes them. Like the server, it answers only a signed-in user of {@link BackendServer} who
 * holds GUIDE_VERIFY_ATTENDEE in the guide (by {@link PermissionBackend}, the guide published in
 * {@link GuideBackend}); others get 403.
 */
public class SessionAttendanceBackend {

    static final int PAGE_SIZE = 10;
    private static final String BASE = "/api/v1/session-attendance/";

    private static final class Attendee {
        final JsonObject json;
        final String code;

        Attendee(JsonObject json, String code) {
            this.json = json;
            this.code = code;
        }
    }

    /** Attendees by guide, then attendee id. */
    private final Map<String, Map<Integer, Attendee>> attendees = new HashMap<>();
    /** Records by "guide/session", oldest first. */
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, Integer> capacities = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextRecordId = 1;

    static SessionAttendanceBackend register(BackendServer server) {
        SessionAttendanceBackend backend = new SessionAttendanceBackend();
        server.route("GET", BASE + "([^/]+)/(\\d+)/records/", verifier(server, (request, path) ->
                backend.page(path.group(1), path.group(2), request)));
        server.route("GET", BASE + "([^/]+)/(\\d+)/records/search/", verifier(server, (request, path) ->
                backend.search(path.group(1), path.group(2), request.getRequestUrl().queryParameter("q"))));
        server.route("GET", BASE + "([^/]+)/(\\d+)/capacity/", verifier(server, (request, path) ->
                json(200, backend.capacity(path.group(1), path.group(2)))));
        server.route("DELETE", BASE + "([^/]+)/records/(\\d+)/", verifier(server, (request, path) ->
                backend.delete(path.group(1), Integer.parseInt(path.group(2)))));
        server.route("POST", BASE + "([^/]+)/(\\d+)/verify/", verifier(server, (request, path) ->
                backend.verify(path.group(1), path.group(2), request)));
        return backend;
    }

    /** The handler, for a signed-in user who holds GUIDE_VERIFY_ATTENDEE in the path's guide; 403 for others. */
    private static BackendServer.Handler verifier(BackendServer server, BackendServer.Handler handler) {
        return (request, path) -> {
            Integer user = server.userOf(request);
            Integer guideId = server.guides.guideId(path.group(1));
            return user != null && guideId != null && server.permissions.holds(guideId, user, "GUIDE_VERIFY_ATTENDEE")
                    ? handler.handle(request, path) : new MockResponse().setResponseCode(403);
        };
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** Adds an attendee of the guide; gives their badge code. */
    public synchronized String addAttendee(String guide, int id, String firstName, String lastName, String email) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("firstName", firstName);
        json.addProperty("lastName", lastName);
        json.addProperty("email", email);
        String code = "gbid:" + id + ":" + Long.toHexString(random.nextLong());
        attendees.computeIfAbsent(guide, key -> new LinkedHashMap<>()).put(id, new Attendee(json, code));
        return code;
    }

    /** How many attendees the session holds; without it, any number. */
    public synchronized void setCapacity(String guide, long session, int capacity) {
        capacities.put(guide + "/" + session, capacity);
    }

    /** Checks the attendee into the session at the given time, as a scan would. */
    public synchronized void checkIn(String guide, long session, int attendeeId, long timestamp) {
        addRecord(guide + "/" + session, attendees.get(guide).get(attendeeId), timestamp);
    }

    /** The ids of the attendees checked into the session, oldest first. */
    public synchronized List<Integer> checkedIn(String guide, long session) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject record : records.getOrDefault(guide + "/" + session, new ArrayList<>())) {
            ids.add(record.getAsJsonObject("attendee").get("id").getAsInt());
        }
        return ids;
    }

    private JsonObject addRecord(String session, Attendee attendee, long timestamp) {
        JsonObject record = new JsonObject();
        record.addProperty("id", nextRecordId++);
        record.add("attendee", attendee.json);
        record.addProperty("timestamp", timestamp);
        record.addProperty("verified", true);
        records.computeIfAbsent(session, key -> new ArrayList<>()).add(record);
        return record;
    }

    private JsonObject capacity(String guide, String session) {
        JsonObject capacity = new JsonObject();
        String key = guide + "/" + session;
        capacity.addProperty("verifiedCount", records.getOrDefault(key, new ArrayList<>()).size());
        capacity.addProperty("capacity", capacities.get(key));
        return capacity;
    }

    private synchronized MockResponse page(String guide, String session, RecordedRequest request) {
        String pageParameter = request.getRequestUrl().queryParameter("page");
        int page = pageParameter == null ? 1 : Integer.parseInt(pageParameter);
        List<JsonObject> all = records.getOrDefault(guide + "/" + session, new ArrayList<>());
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            results.add(all.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", all.size());
        body.addProperty("next", page * PAGE_SIZE < all.size()
                ? BASE + guide + "/" + session + "/records/?page=" + (page + 1) : null);
        body.add("results", results);
        body.add("capacity", capacity(guide, session));
        return json(200, body);
    }

    private synchronized MockResponse search(String guide, String session, String query) {
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonObject record : records.getOrDefault(guide + "/" + session, new ArrayList<>())) {
            JsonObject attendee = record.getAsJsonObject("attendee");
            String haystack = (attendee.get("firstName").getAsString() + " " + attendee.get("lastName").getAsString()
                    + " " + attendee.get("email").getAsString()).toLowerCase(Locale.ROOT);
            if (haystack.contains(needle)) {
                results.add(record);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", results.size());
        body.add("results", results);
        return json(200, body);
    }

    private synchronized MockResponse delete(String guide, int recordId) {
        for (Map.Entry<String, List<JsonObject>> session : records.entrySet()) {
            if (!session.getKey().startsWith(guide + "/")) {
                continue;
            }
            for (Iterator<JsonObject> it = session.getValue().iterator(); it.hasNext(); ) {
                if (it.next().get("id").getAsInt() == recordId) {
                    it.remove();
                    JsonObject body = new JsonObject();
                    body.addProperty("id", recordId);
                    return json(200, body);
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private synchronized MockResponse verify(String guide, String session, RecordedRequest request) {
        JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        String code = body.has("code") ? body.get("code").getAsString() : null;
        String email = body.has("email") ? body.get("email").getAsString() : null;
        Attendee found = null;
        for (Attendee attendee : attendees.getOrDefault(guide, new HashMap<>()).values()) {
            if ((code != null && code.equals(attendee.code))
                    || (email != null && email.equalsIgnoreCase(attendee.json.get("email").getAsString()))) {
                found = attendee;
            }
        }
        if (found == null) {
            return new MockResponse().setResponseCode(404);
        }
        String key = guide + "/" + session;
        String status = "verified";
        for (JsonObject record : records.getOrDefault(key, new ArrayList<>())) {
            if (record.getAsJsonObject("attendee") == found.json) {
                status = "already_verified";
            }
        }
        Integer capacity = capacities.get(key);
        if (status.equals("verified") && capacity != null && records.getOrDefault(key, new ArrayList<>()).size() >= capacity) {
            status = "session_full";
        }
        if (status.equals("verified")) {
            addRecord(key, found, System.currentTimeMillis());
        }
        JsonObject answer = new JsonObject();
        answer.add("attendee", found.json);
        answer.addProperty("status", status);
        answer.add("capacity", capacity(guide, session));
        return json(200, answer);
    }
}
