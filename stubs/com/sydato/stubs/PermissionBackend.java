package com.sydato.stubs;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * The backend's roles (stand-in, part of {@link BackendServer}): what each user may do in each guide
 * beyond attending it (e.g. "MOBILE_ADMIN", "GUIDE_VERIFY_ATTENDEE"), told only to the signed-in
 * user of the request ({@code /api/guides/{id}/permissions/}), in memory.
 */
public class PermissionBackend {

    /** Roles by guide id, then user id. */
    private final Map<Integer, Map<Integer, Set<String>>> roles = new HashMap<>();

    static PermissionBackend register(BackendServer server) {
        PermissionBackend backend = new PermissionBackend();
        server.route("GET", "/api/guides/(\\d+)/permissions/", (request, path) -> {
            Integer user = server.userOf(request);
            if (user == null) {
                return new MockResponse().setResponseCode(401);
            }
            JsonArray body = new JsonArray();
            backend.rolesOf(Integer.parseInt(path.group(1)), user).forEach(body::add);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
        });
        return backend;
    }

    public synchronized void grant(int guideId, int userId, String role) {
        roles.computeIfAbsent(guideId, id -> new HashMap<>()).computeIfAbsent(userId, id -> new HashSet<>()).add(role);
    }

    public synchronized void withdraw(int guideId, int userId, String role) {
        rolesOf(guideId, userId).remove(role);
    }

    public synchronized boolean holds(int guideId, int userId, String role) {
        return rolesOf(guideId, userId).contains(role);
    }

    private synchronized Set<String> rolesOf(int guideId, int userId) {
        return roles.getOrDefault(guideId, new HashMap<>()).getOrDefault(userId, new HashSet<>());
    }
}
