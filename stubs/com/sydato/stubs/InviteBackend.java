package com.sydato.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the server's invite-only guides (part of {@link BackendServer}): each guide's list
 * of invited e-mail addresses, the access check of a signed-in user, the magic links mailed to
 * invited addresses (each a one-use token for a guide and space that signs its user in, making an
 * account that must choose a password for an address that has none), and the passwords chosen.
 */
public class InviteBackend {

    private static final class Link {
        final int guideId;
        final String spaceUid;
        final Map<String, Object> user;

        Link(int guideId, String spaceUid, Map<String, Object> user) {
            this.guideId = guideId;
            this.spaceUid = spaceUid;
            this.user = user;
        }
    }

    private final BackendServer server;
    private final Map<String, Link> links = new HashMap<>();
    private final Map<Integer, Set<String>> invited = new HashMap<>();
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private int nextUserId = 900;

    private InviteBackend(BackendServer server) {
        this.server = server;
    }

    static InviteBackend register(BackendServer server) {
        InviteBackend backend = new InviteBackend(server);
        server.route("POST", "/api/v1/magic-links/validate/", (request, path) -> backend.validate(request));
        server.route("POST", "/api/v1/magic-links/", (request, path) -> backend.send(request));
        server.route("POST", "/api/v1/guides/(\\d+)/whitelist/", (request, path) -> backend.whitelist(request, path));
        server.route("GET", "/api/v1/guides/(\\d+)/access/", (request, path) -> backend.access(request, path));
        server.route("POST", "/api/account/set-password/", (request, path) -> backend.setPassword(request));
        return backend;
    }

    /** Puts the address on the guide's list of invited addresses. */
    public synchronized void invite(int guideId, String email) {
        invited.computeIfAbsent(guideId, id -> new HashSet<>()).add(email.toLowerCase());
    }

    /** An account that exists already, with its password chosen. */
    public synchronized void account(int userId, String firstName, String lastName, String email) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", userId);
        user.put("firstName", firstName);
        user.put("lastName", lastName);
        user.put("email", email);
        user.put("changePasswordRequired", false);
        accounts.put(email.toLowerCase(), user);
    }

    /**
     * Makes a magic link to the guide for the address, as the mail sent to it holds it, and
     * returns its token; an address without an account gets one that must choose a password.
     */
    public synchronized String magicLink(int guideId, String spaceUid, String email) {
        Map<String, Object> user = accounts.get(email.toLowerCase());
        if (user == null) {
            user = new HashMap<>();
            user.put("id", nextUserId++);
            user.put("email", email);
            user.put("changePasswordRequired", true);
            accounts.put(email.toLowerCase(), user);
        }
        String token = UUID.randomUUID().toString();
        links.put(token, new Link(guideId, spaceUid, user));
        mails.put(email.toLowerCase(), token);
        return token;
    }

    /** The address of the last magic link mailed to the address (gb://magic-link/?token=...), or null. */
    public synchronized String mailedLink(String email) {
        String token = mails.get(email.toLowerCase());
        return token == null ? null : "gb://magic-link/?token=" + token;
    }

    /** The password the user chose, or null. */
    public synchronized String passwordOf(int userId) {
        return passwords.get(userId);
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JsonObject body(RecordedRequest request) {
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    private boolean isInvited(int guideId, String email) {
        return invited.getOrDefault(guideId, new HashSet<>()).contains(email.toLowerCase());
    }

    private static MockResponse access(boolean hasAccess) {
        JsonObject answer = new JsonObject();
        answer.addProperty("hasAccess", hasAccess);
        return json(200, answer);
    }

    private synchronized MockResponse whitelist(RecordedRequest request, Matcher path) {
        String email = body(request).get("email").getAsString().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json(400, new JsonObject());
        }
        return access(isInvited(Integer.parseInt(path.group(1)), email));
    }

    private synchronized MockResponse access(RecordedRequest request, Matcher path) {
        Integer userId = server.userOf(request);
        if (userId == null) {
            return new MockResponse().setResponseCode(401);
        }
        for (Map<String, Object> user : accounts.values()) {
            if (userId.equals(user.get("id"))) {
                return access(isInvited(Integer.parseInt(path.group(1)), (String) user.get("email")));
            }
        }
        return access(false);
    }

    private synchronized MockResponse send(RecordedRequest request) {
        JsonObject asked = body(request);
        String email = asked.get("email").getAsString().trim();
        int guideId = asked.get("guideId").getAsInt();
        if (!isInvited(guideId, email)) {
            return json(400, new JsonObject());
        }
        magicLink(guideId, asked.get("spaceUid").getAsString(), email);
        return json(200, new JsonObject());
    }

    private synchronized MockResponse validate(RecordedRequest request) {
        String token = body(request).get("token").getAsString();
        Link link = links.get(token);
        if (link == null || link.user == null) {
            JsonObject refused = new JsonObject();
            if (link != null) {
                refused.addProperty("guideId", link.guideId);
                refused.addProperty("spaceUid", link.spaceUid);
            }
            return json(400, refused);
        }
        links.put(token, new Link(link.guideId, link.spaceUid, null));
        JsonObject answer = new JsonObject();
        answer.add("user", new Gson().toJsonTree(link.user));
        answer.addProperty("jwt", server.signIn((Integer) link.user.get("id")));
        answer.addProperty("gbUrl", "gb://space/" + link.spaceUid + "/guide/" + link.guideId);
        return json(200, answer);
    }

    private synchronized MockResponse setPassword(RecordedRequest request) {
        Integer user = server.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        passwords.put(user, body(request).get("password").getAsString());
        for (Map<String, Object> account : accounts.values()) {
            if (user.equals(account.get("id"))) {
                account.put("changePasswordRequired", false);
            }
        }
        return json(200, new JsonObject());
    }
}
