package com.sydato.stubs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the backend's own web pages that the app shows in its authenticated web view:
 * the Privacy Center, the user's interests, a guide's setup (onboarding) flow and a place's contact
 * page (a guide's custom list item, by the guide's short name and the item's id). Each page is
 * served only to the signed-in user it is for (401 without a session, 403 for another account).
 */
public class PrivacyBackend {

    private final BackendServer server;

    private PrivacyBackend(BackendServer server) {
        this.server = server;
    }

    public static PrivacyBackend register(BackendServer server) {
        PrivacyBackend backend = new PrivacyBackend(server);
        server.route("GET", "/gdpr-webview/", (request, path) -> backend.page(request, null, "Privacy Center"));
        server.route("GET", "/user-interests-webview/", (request, path) ->
                backend.page(request, request.getRequestUrl().queryParameter("accountId"),
                        "Interests in " + request.getRequestUrl().queryParameter("guideShortName")));
        server.route("GET", "/onboarding-flow/", (request, path) ->
                backend.page(request, request.getRequestUrl().queryParameter("accountId"),
                        "Set up guide " + request.getRequestUrl().queryParameter("guideId")));
        server.route("GET", "/sponsor-to-attendee-webview/", (request, path) ->
                backend.page(request, null, "Contact place " + request.getRequestUrl().queryParameter("customListItemId")
                        + " of " + request.getRequestUrl().queryParameter("guideShortName")));
        return backend;
    }

    private MockResponse page(RecordedRequest request, String accountId, String title) {
        Integer user = server.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        if (accountId != null && !accountId.equals(String.valueOf(user))) {
            return new MockResponse().setResponseCode(403);
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h1>" + title + "</h1><p>Account " + user + "</p></body></html>");
    }
}
