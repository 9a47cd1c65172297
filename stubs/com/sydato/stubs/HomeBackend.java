package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the server's guide directory and spaces: keeps in memory the guides and spaces it
 * is given, and answers the guide search (public guides only), the passphrase look-up, the guide
 * download (a passphrase-locked guide only with its passphrase), the space search and the spaces.
 *
 * <p>A guide is given as one JSON object: its listing ({@code id, productIdentifier, name,
 * description, startDate, endDate, evergreen, version, venue, spaces: [{uid, name}]}), an optional
 * {@code passphrase} that makes it private, and the content its download sends ({@code summary,
 * tables}; see GuideSet). A space is {@code {uid, name, version, theme}}.
 */
public class HomeBackend {

    static final int PAGE_SIZE = 10;
    private static final String[] LISTING = {"id", "productIdentifier", "name", "description", "startDate",
            "endDate", "evergreen", "version", "venue", "spaces"};

    private final Map<Integer, JsonObject> guides = new LinkedHashMap<>();
    private final Map<String, JsonObject> spaces = new LinkedHashMap<>();

    public static HomeBackend register(BackendServer server) {
        HomeBackend backend = new HomeBackend();
        server.route("GET", "/api/guides/", (request, path) -> {
            HttpUrl url = request.getRequestUrl();
            String query = lower(url.queryParameter("search"));
            String space = url.queryParameter("space");
            List<JsonElement> found = new ArrayList<>();
            for (JsonObject guide : backend.guides()) {
                if (!guide.has("passphrase") && lower(guide.get("name").getAsString()).contains(query)
                        && (space == null || inSpace(guide, space))) {
                    found.add(listing(guide));
                }
            }
            return page(url, found);
        });
        server.route("GET", "/api/guides/(\\d+)/", (request, path) -> {
            JsonObject guide = backend.guide(Integer.parseInt(path.group(1)));
            return guide == null ? new MockResponse().setResponseCode(404) : json(200, listing(guide));
        });
        server.route("GET", "/api/guides/passphrase/([^/]+)/", (request, path) -> {
            for (JsonObject guide : backend.guides()) {
                if (guide.has("passphrase") && guide.get("passphrase").getAsString().equals(path.group(1))) {
                    return json(200, listing(guide));
                }
            }
            return new MockResponse().setResponseCode(404);
        });
        server.route("GET", "/api/guides/(\\d+)/download/", (request, path) -> {
            JsonObject guide = backend.guide(Integer.parseInt(path.group(1)));
            if (guide == null) {
                return new MockResponse().setResponseCode(404);
            }
            String passphrase = request.getRequestUrl().queryParameter("passphrase");
            if (guide.has("passphrase") && !guide.get("passphrase").getAsString().equals(passphrase)) {
                return new MockResponse().setResponseCode(403);
            }
            return json(200, document(guide));
        });
        server.route("GET", "/api/spaces/", (request, path) -> {
            HttpUrl url = request.getRequestUrl();
            String query = lower(url.queryParameter("search"));
            List<JsonElement> found = new ArrayList<>();
            for (JsonObject space : backend.spaces()) {
                if (lower(space.get("name").getAsString()).contains(query)) {
                    JsonObject item = new JsonObject();
                    item.add("uid", space.get("uid"));
                    item.add("name", space.get("name"));
                    found.add(item);
                }
            }
            return page(url, found);
        });
        server.route("GET", "/api/spaces/([^/]+)/", (request, path) -> {
            JsonObject space = backend.space(path.group(1));
            return space == null ? new MockResponse().setResponseCode(404) : json(200, space);
        });
        return backend;
    }

    public synchronized void addGuide(String json) {
        JsonObject guide = new JsonParser().parse(json).getAsJsonObject();
        guides.put(guide.get("id").getAsInt(), guide);
    }

    public synchronized void addSpace(String json) {
        JsonObject space = new JsonParser().parse(json).getAsJsonObject();
        spaces.put(space.get("uid").getAsString(), space);
    }

    private synchronized List<JsonObject> guides() {
        return new ArrayList<>(guides.values());
    }

    private synchronized JsonObject guide(int id) {
        return guides.get(id);
    }

    private synchronized List<JsonObject> spaces() {
        return new ArrayList<>(spaces.values());
    }

    private synchronized JsonObject space(String uid) {
        return spaces.get(uid);
    }

    private static boolean inSpace(JsonObject guide, String uid) {
        if (guide.has("spaces")) {
            for (JsonElement space : guide.getAsJsonArray("spaces")) {
                if (space.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject listing(JsonObject guide) {
        JsonObject listing = new JsonObject();
        for (String field : LISTING) {
            if (guide.has(field)) {
                listing.add(field, guide.get(field).deepCopy());
            }
        }
        return listing;
    }

    /** What the download sends: the guide's document, its spaces by uid. */
    private static JsonObject document(JsonObject guide) {
        JsonObject document = new JsonObject();
        for (String field : new String[] {"id", "productIdentifier", "name", "version", "summary", "tables"}) {
            if (guide.has(field)) {
                document.add(field, guide.get(field).deepCopy());
            }
        }
        JsonArray spaceUids = new JsonArray();
        if (guide.has("spaces")) {
            for (JsonElement space : guide.getAsJsonArray("spaces")) {
                spaceUids.add(space.getAsJsonObject().get("uid"));
            }
        }
        document.add("spaces", spaceUids);
        return document;
    }

    /** The request's page ({@code page}, from 1) of the results, with the next page's address. */
    private static MockResponse page(HttpUrl url, List<JsonElement> results) {
        String pageParameter = url.queryParameter("page");
        int page = pageParameter == null ? 1 : Integer.parseInt(pageParameter);
        int from = Math.min((page - 1) * PAGE_SIZE, results.size());
        int to = Math.min(from + PAGE_SIZE, results.size());
        JsonArray items = new JsonArray();
        for (JsonElement result : results.subList(from, to)) {
            items.add(result);
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", results.size());
        if (to < results.size()) {
            body.addProperty("next", url.newBuilder().setQueryParameter("page", String.valueOf(page + 1)).build().toString());
        } else {
            body.add("next", null);
        }
        body.add("results", items);
        return json(200, body);
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
