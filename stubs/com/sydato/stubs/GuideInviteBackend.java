package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend's guide invites (stand-in, part of {@link BackendServer}): each guide's groups, and
 * the invites its admins (by {@link PermissionBackend}'s roles) send (checked for a valid email,
 * admin access and existing groups), in memory.
 */
public class GuideInviteBackend {

    /** One invite sent. */
    public static final class Invite {
        public final String email;
        public final List<Integer> groupIds;
        public final String customIntro;
        public final String contactEmail;

        Invite(String email, List<Integer> groupIds, String customIntro, String contactEmail) {
            this.email = email;
            this.groupIds = groupIds;
            this.customIntro = customIntro;
            this.contactEmail = contactEmail;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final BackendServer server;
    /** Groups by guide id, then group id. */
    private final Map<Integer, Map<Integer, String>> groups = new HashMap<>();
    private final Map<Integer, List<Invite>> invites = new HashMap<>();

    private GuideInviteBackend(BackendServer server) {
        this.server = server;
    }

    static GuideInviteBackend register(BackendServer server) {
        GuideInviteBackend backend = new GuideInviteBackend(server);
        server.route("GET", "/api/guides/(\\d+)/invite-groups/", (request, path) ->
                backend.groups(request, Integer.parseInt(path.group(1))));
        server.route("POST", "/api/guides/(\\d+)/invites/", (request, path) ->
                backend.invite(request, Integer.parseInt(path.group(1))));
        return backend;
    }

    public synchronized void addGroup(int guideId, int groupId, String name) {
        groups.computeIfAbsent(guideId, id -> new LinkedHashMap<>()).put(groupId, name);
    }

    public synchronized void removeGroup(int guideId, int groupId) {
        groups.getOrDefault(guideId, new HashMap<>()).remove(groupId);
    }

    /** Grants or withdraws the user's admin role in the guide (kept with the other roles). */
    public void setAdmin(int guideId, int userId, boolean admin) {
        if (admin) {
            server.permissions.grant(guideId, userId, "MOBILE_ADMIN");
        } else {
            server.permissions.withdraw(guideId, userId, "MOBILE_ADMIN");
        }
    }

    /** The invites sent for the guide, oldest first. */
    public synchronized List<Invite> invitesOf(int guideId) {
        return new ArrayList<>(invites.getOrDefault(guideId, new ArrayList<>()));
    }

    private synchronized MockResponse groups(RecordedRequest request, int guideId) {
        if (!isAdmin(request, guideId)) {
            return error(403, "revoked_access");
        }
        JsonArray body = new JsonArray();
        groups.getOrDefault(guideId, new HashMap<>()).forEach((id, name) -> {
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("name", name);
            body.add(group);
        });
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private synchronized MockResponse invite(RecordedRequest request, int guideId) {
        if (!isAdmin(request, guideId)) {
            return error(403, "revoked_access");
        }
        JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        String email = body.has("email") ? body.get("email").getAsString() : "";
        if (!EMAIL.matcher(email).matches()) {
            return error(400, "invalid_email");
        }
        List<Integer> groupIds = new ArrayList<>();
        if (body.has("group_ids")) {
            for (JsonElement id : body.getAsJsonArray("group_ids")) {
                if (!groups.getOrDefault(guideId, new HashMap<>()).containsKey(id.getAsInt())) {
                    return error(400, "group_does_not_exist");
                }
                groupIds.add(id.getAsInt());
            }
        }
        invites.computeIfAbsent(guideId, id -> new ArrayList<>()).add(new Invite(email, groupIds,
                optString(body, "custom_intro"), optString(body, "contact_email")));
        return new MockResponse().setResponseCode(201).setHeader("Content-Type", "application/json").setBody("{}");
    }

    private boolean isAdmin(RecordedRequest request, int guideId) {
        Integer user = server.userOf(request);
        return user != null && server.permissions.holds(guideId, user, "MOBILE_ADMIN");
    }

    private static String optString(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static MockResponse error(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
