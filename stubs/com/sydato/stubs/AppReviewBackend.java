package com.sydato.stubs;

import com.google.gson.JsonPrimitive;

import okhttp3.mockwebserver.MockResponse;

/**
 * The backend's app review form (stand-in, part of {@link BackendServer}): each signed-in user
 * gets the address of the review form made out for them.
 */
public class AppReviewBackend {

    /** Where the review forms live. */
    public static final String FORM_BASE = "https://forms.example.com/app-review/";

    static AppReviewBackend register(BackendServer server) {
        AppReviewBackend backend = new AppReviewBackend();
        server.route("GET", "/api/app-review/form-url/", (request, path) -> {
            Integer user = server.userOf(request);
            if (user == null) {
                return new MockResponse().setResponseCode(401);
            }
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(new JsonPrimitive(FORM_BASE + "?user=" + user).toString());
        });
        return backend;
    }
}
