package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the server's networking between attendees: each guide's attendee list (in pages,
 * optionally only those changed since a time), its interests, and the signed-in user's
 * connections, connection invitations and suggested connections (attendees who share interests
 * with them). A call knows its user by the session token in its Authorization header.
 */
public class NetworkingBackend {
    private static final int PAGE_SIZE = 2;

    private final BackendServer server;
    private final Map<String, List<JsonObject>> attendees = new LinkedHashMap<>();
    private final Map<String, JsonArray> interests = new LinkedHashMap<>();
    private final Map<Long, int[]> connections = new LinkedHashMap<>();
    private final Map<Long, JsonObject> invitations = new LinkedHashMap<>();
    private long nextId = 1;

    private NetworkingBackend(BackendServer server) {
        this.server = server;
    }

    public static NetworkingBackend register(BackendServer server) {
        NetworkingBackend backend = new NetworkingBackend(server);
        server.route("GET", "/service/v5/attendee-list/([^/]+)/", (request, path) -> backend.attendeeList(request, path.group(1)));
        server.route("GET", "/api/guide-user-interests/", (request, path) -> backend.interests(request));
        server.route("GET", "/api/user-connections/", (request, path) -> backend.connections(request));
        server.route("DELETE", "/api/user-connections/(\\d+)/", (request, path) -> backend.removeConnection(request, Long.parseLong(path.group(1))));
        server.route("GET", "/api/connection-invitations/", (request, path) -> backend.invitations(request));
        server.route("POST", "/api/connection-invitations/", (request, path) -> backend.invite(request));
        server.route("DELETE", "/api/connection-invitations/(\\d+)/", (request, path) -> backend.cancel(request, Long.parseLong(path.group(1))));
        server.route("POST", "/api/connection-invitations/(\\d+)/accept/", (request, path) -> backend.accept(request, Long.parseLong(path.group(1))));
        server.route("GET", "/service/v5/recommended-attendee-list/([^/]+)/", (request, path) -> backend.suggestions(request, path.group(1)));
        return backend;
    }

    // Data the tests and the start-up set

    /** A session token of a user (the backend's one sign-in). */
    public void signIn(String token, int userId) {
        server.signIn(token, userId);
    }

    /** An attendee of the guide: id, firstName, lastName, legacyUserId, appProfile, interests (ids). */
    public synchronized void addAttendee(String productIdentifier, String attendee) {
        JsonObject json = new JsonParser().parse(attendee).getAsJsonObject();
        json.addProperty("updated", System.currentTimeMillis() / 1000);
        attendees.computeIfAbsent(productIdentifier, key -> new ArrayList<>()).add(json);
    }

    /** An interest of the guide: id, name, color. */
    public synchronized void addInterest(String productIdentifier, String interest) {
        interests.computeIfAbsent(productIdentifier, key -> new JsonArray()).add(new JsonParser().parse(interest));
    }

    public synchronized long connect(int user, int other) {
        long id = nextId++;
        connections.put(id, new int[]{user, other});
        return id;
    }

    public synchronized long addInvitation(int sender, int recipient) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", nextId++);
        invitation.addProperty("sender", sender);
        invitation.addProperty("recipient", recipient);
        invitations.put(invitation.get("id").getAsLong(), invitation);
        return invitation.get("id").getAsLong();
    }

    /** The pending invitations, as {sender, recipient} pairs. */
    public synchronized List<int[]> invitations() {
        List<int[]> pending = new ArrayList<>();
        for (JsonObject invitation : invitations.values()) {
            pending.add(new int[]{invitation.get("sender").getAsInt(), invitation.get("recipient").getAsInt()});
        }
        return pending;
    }

    public synchronized boolean areConnected(int user, int other) {
        return connectionBetween(user, other) != null;
    }

    /** An attendee with the id, as listed in any guide, or null. */
    public synchronized JsonObject user(int id) {
        for (List<JsonObject> guideAttendees : attendees.values()) {
            for (JsonObject attendee : guideAttendees) {
                if (attendee.get("id").getAsInt() == id) {
                    return attendee.deepCopy();
                }
            }
        }
        return null;
    }

    /** The user of the request's session token, or null. */
    public Integer userOf(RecordedRequest request) {
        return server.userOf(request);
    }

    // Endpoints

    private synchronized MockResponse attendeeList(RecordedRequest request, String productIdentifier) {
        HttpUrl url = request.getRequestUrl();
        String since = url.queryParameter("since");
        List<JsonObject> listed = new ArrayList<>();
        for (JsonObject attendee : attendees.getOrDefault(productIdentifier, new ArrayList<>())) {
            if (since == null || attendee.get("updated").getAsLong() >= Long.parseLong(since)) {
                listed.add(attendee);
            }
        }
        int page = url.queryParameter("page") == null ? 0 : Integer.parseInt(url.queryParameter("page"));
        JsonObject body = new JsonObject();
        JsonArray results = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(listed.size(), (page + 1) * PAGE_SIZE); i++) {
            results.add(listed.get(i));
        }
        body.add("results", results);
        if ((page + 1) * PAGE_SIZE < listed.size()) {
            body.addProperty("next", url.newBuilder().setQueryParameter("page", String.valueOf(page + 1)).build().toString());
        }
        return json(200, body);
    }

    private synchronized MockResponse interests(RecordedRequest request) {
        String guide = request.getRequestUrl().queryParameter("guide");
        return json(200, interests.getOrDefault(guide, new JsonArray()));
    }

    private synchronized MockResponse connections(RecordedRequest request) {
        Integer user = userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        JsonArray mine = new JsonArray();
        for (Map.Entry<Long, int[]> connection : connections.entrySet()) {
            int[] pair = connection.getValue();
            if (pair[0] == user || pair[1] == user) {
                mine.add(connection(connection.getKey(), pair[0] == user ? pair[1] : pair[0]));
            }
        }
        return json(200, mine);
    }

    private synchronized MockResponse removeConnection(RecordedRequest request, long id) {
        Integer user = userOf(request);
        int[] pair = connections.get(id);
        if (user == null || pair == null || (pair[0] != user && pair[1] != user)) {
            return new MockResponse().setResponseCode(user == null ? 401 : 404);
        }
        connections.remove(id);
        return new MockResponse().setResponseCode(204);
    }

    private synchronized MockResponse invitations(RecordedRequest request) {
        Integer user = userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        JsonArray mine = new JsonArray();
        for (JsonObject invitation : invitations.values()) {
            if (invitation.get("sender").getAsInt() == user || invitation.get("recipient").getAsInt() == user) {
                mine.add(invitation);
            }
        }
        return json(200, mine);
    }

    private synchronized MockResponse invite(RecordedRequest request) {
        Integer user = userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        int recipient = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject().get("recipient").getAsInt();
        if (recipient == user || areConnected(user, recipient)) {
            return new MockResponse().setResponseCode(400);
        }
        return json(201, invitations.get(addInvitation(user, recipient)));
    }

    private synchronized MockResponse cancel(RecordedRequest request, long id) {
        Integer user = userOf(request);
        JsonObject invitation = invitations.get(id);
        if (user == null || invitation == null || (invitation.get("sender").getAsInt() != user
                && invitation.get("recipient").getAsInt() != user)) {
            return new MockResponse().setResponseCode(user == null ? 401 : 404);
        }
        invitations.remove(id);
        return new MockResponse().setResponseCode(204);
    }

    private synchronized MockResponse accept(RecordedRequest request, long id) {
        Integer user = userOf(request);
        JsonObject invitation = invitations.get(id);
        if (user == null || invitation == null || invitation.get("recipient").getAsInt() != user) {
            return new MockResponse().setResponseCode(user == null ? 401 : 404);
        }
        invitations.remove(id);
        int sender = invitation.get("sender").getAsInt();
        return json(201, connection(connect(sender, user), sender));
    }

    /** The guide's attendees sharing interests with the user, not the user nor their connections. */
    private synchronized MockResponse suggestions(RecordedRequest request, String productIdentifier) {
        Integer user = userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        List<JsonObject> guideAttendees = attendees.getOrDefault(productIdentifier, new ArrayList<>());
        JsonArray mine = new JsonArray();
        for (JsonObject attendee : guideAttendees) {
            if (attendee.get("id").getAsInt() == user) {
                mine = attendee.has("interests") ? attendee.getAsJsonArray("interests") : new JsonArray();
            }
        }
        JsonArray results = new JsonArray();
        for (JsonObject attendee : guideAttendees) {
            int id = attendee.get("id").getAsInt();
            if (id == user || areConnected(user, id) || !attendee.has("interests")) {
                continue;
            }
            JsonArray shared = new JsonArray();
            for (JsonElement interest : attendee.getAsJsonArray("interests")) {
                if (mine.contains(interest)) {
                    shared.add(interestName(productIdentifier, interest.getAsLong()));
                }
            }
            if (shared.size() > 0) {
                JsonObject suggestion = new JsonObject();
                suggestion.add("user", attendee);
                suggestion.add("matchingInterests", shared);
                results.add(suggestion);
            }
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        return json(200, body);
    }

    private String interestName(String productIdentifier, long id) {
        for (JsonElement interest : interests.getOrDefault(productIdentifier, new JsonArray())) {
            if (interest.getAsJsonObject().get("id").getAsLong() == id) {
                return interest.getAsJsonObject().get("name").getAsString();
            }
        }
        return String.valueOf(id);
    }

    private Long connectionBetween(int user, int other) {
        for (Map.Entry<Long, int[]> connection : connections.entrySet()) {
            int[] pair = connection.getValue();
            if ((pair[0] == user && pair[1] == other) || (pair[0] == other && pair[1] == user)) {
                return connection.getKey();
            }
        }
        return null;
    }

    private static JsonObject connection(long id, int other) {
        JsonObject connection = new JsonObject();
        connection.addProperty("id", id);
        connection.addProperty("user", other);
        return connection;
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
