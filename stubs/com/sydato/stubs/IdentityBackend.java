package com.sydato.stubs;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend's attendee identities (stand-in, part of {@link BackendServer}): the accounts, known
 * by {@link BackendServer}'s one sign-in, each account's attendee record per guide with its badge
 * code ({@code gbid:<attendeeId>:<secret>}, issued on first request), and the look-up of a scanned
 * badge code.
 */
public class IdentityBackend {

    /** An account of the backend. */
    public static final class Account {
        final int id;
        final String firstName;
        final String lastName;

        Account(int id, String firstName, String lastName) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    private static final class Attendee {
        final long id;
        final Account account;
        final String badge;

        Attendee(long id, Account account, String badge) {
            this.id = id;
            this.account = account;
            this.badge = badge;
        }
    }

    private final BackendServer server;
    /** Accounts by id: those added with their names, and those first seen by a request. */
    private final Map<Integer, Account> accounts = new HashMap<>();
    /** Attendees by guide id, then account id. */
    private final Map<Integer, Map<Integer, Attendee>> attendees = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAttendeeId = 1000;

    private IdentityBackend(BackendServer server) {
        this.server = server;
    }

    static IdentityBackend register(BackendServer server) {
        IdentityBackend backend = new IdentityBackend(server);
        server.route("GET", "/api/guides/(\\d+)/attendee/", (request, path) ->
                backend.attendee(request, Integer.parseInt(path.group(1))));
        server.route("GET", "/api/guides/(\\d+)/identity-scans/", (request, path) ->
                backend.scan(Integer.parseInt(path.group(1)), request.getRequestUrl().queryParameter("code")));
        return backend;
    }

    /** Adds an account that is signed in with the session token (the backend's one sign-in). */
    public synchronized void addAccount(String token, int id, String firstName, String lastName) {
        server.signIn(token, id);
        accounts.put(id, new Account(id, firstName, lastName));
    }

    /** The account's badge code in the guide, issuing one if it has none yet. */
    public synchronized String badgeOf(int accountId, int guideId) {
        return attendeeOf(account(accountId), guideId).badge;
    }

    private synchronized MockResponse attendee(RecordedRequest request, int guideId) {
        Account account = accountOf(request);
        if (account == null) {
            return new MockResponse().setResponseCode(401);
        }
        Attendee attendee = attendeeOf(account, guideId);
        JsonObject body = new JsonObject();
        body.addProperty("id", attendee.id);
        body.addProperty("account_id", account.id);
        body.addProperty("qr_badge", attendee.badge);
        return json(body);
    }

    private synchronized MockResponse scan(int guideId, String code) {
        Map<Integer, Attendee> guideAttendees = attendees.get(guideId);
        if (guideAttendees != null && code != null) {
            for (Attendee attendee : guideAttendees.values()) {
                if (attendee.badge.equals(code)) {
                    JsonObject body = new JsonObject();
                    body.addProperty("id", attendee.account.id);
                    body.addProperty("firstName", attendee.account.firstName);
                    body.addProperty("lastName", attendee.account.lastName);
                    return json(body);
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private Attendee attendeeOf(Account account, int guideId) {
        Map<Integer, Attendee> guideAttendees = attendees.computeIfAbsent(guideId, id -> new HashMap<>());
        Attendee attendee = guideAttendees.get(account.id);
        if (attendee == null) {
            long id = nextAttendeeId++;
            attendee = new Attendee(id, account, "gbid:" + id + ":" + Long.toHexString(random.nextLong()));
            guideAttendees.put(account.id, attendee);
        }
        return attendee;
    }

    private Account accountOf(RecordedRequest request) {
        Integer id = server.userOf(request);
        return id == null ? null : account(id);
    }

    private Account account(int id) {
        return accounts.computeIfAbsent(id, key -> new Account(key, null, null));
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
