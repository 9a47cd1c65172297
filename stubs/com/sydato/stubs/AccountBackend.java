package com.sydato.stubs;

import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the server's accounts (/api/account/): which signed-in users (by their
 * Authorization value) have verified their e-mail address, and the verification mails sent.
 */
public class AccountBackend {

    private final Set<String> verified = new HashSet<>();
    private final Set<String> mailed = new HashSet<>();

    public static AccountBackend register(BackendServer server) {
        AccountBackend backend = new AccountBackend();
        server.route("POST", "/api/account/send-email-verification/", (request, path) ->
                backend.sendVerification(request.getHeader("Authorization")));
        return backend;
    }

    public synchronized void verify(String authorization) {
        verified.add(authorization);
    }

    /** Whether a verification mail went to this user. */
    public synchronized boolean mailed(String authorization) {
        return mailed.contains(authorization);
    }

    private synchronized MockResponse sendVerification(String authorization) {
        if (authorization == null) {
            return new MockResponse().setResponseCode(401);
        }
        if (verified.contains(authorization)) {
            return new MockResponse().setResponseCode(400);
        }
        mailed.add(authorization);
        return new MockResponse().setResponseCode(200);
    }
}
