package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the server's copy of the users' personal meetings (/api/schedule-items/): keeps
 * them in memory, gives each new one an id, and a meeting id to one with guests.
 */
public class AdHocScheduleBackend {

    private final Map<Long, JsonObject> items = new LinkedHashMap<>();
    private long nextId = 1;

    public static AdHocScheduleBackend register(BackendServer server) {
        AdHocScheduleBackend backend = new AdHocScheduleBackend();
        server.route("GET", "/api/schedule-items/", (request, path) -> {
            String user = request.getRequestUrl().queryParameter("user");
            String guide = request.getRequestUrl().queryParameter("guide");
            JsonArray found = new JsonArray();
            for (JsonObject item : backend.items()) {
                if (matches(item, "user", user) && matches(item, "guide", guide)) {
                    found.add(item);
                }
            }
            return json(200, found.toString());
        });
        server.route("POST", "/api/schedule-items/", (request, path) ->
                json(201, backend.store(null, request.getBody().readUtf8()).toString()));
        server.route("PUT", "/api/schedule-items/(\\d+)/", (request, path) -> {
            long id = Long.parseLong(path.group(1));
            JsonObject stored = backend.store(id, request.getBody().readUtf8());
            return stored == null ? new MockResponse().setResponseCode(404) : json(200, stored.toString());
        });
        return backend;
    }

    /** The meetings kept, oldest first. */
    public synchronized List<JsonObject> items() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : items.values()) {
            copies.add(item.deepCopy());
        }
        return copies;
    }

    private synchronized JsonObject store(Long id, String body) {
        if (id != null && !items.containsKey(id)) {
            return null;
        }
        JsonObject item = new JsonParser().parse(body).getAsJsonObject();
        long itemId = id != null ? id : nextId++;
        item.addProperty("id", itemId);
        boolean hasGuests = item.has("guests") && item.getAsJsonArray("guests").size() > 0;
        if (hasGuests && (!item.has("meeting_id") || item.get("meeting_id").isJsonNull())) {
            item.addProperty("meeting_id", itemId);
        }
        items.put(itemId, item);
        return item.deepCopy();
    }

    private static boolean matches(JsonObject item, String field, String value) {
        return value == null || (item.has(field) && !item.get(field).isJsonNull()
                && item.get(field).getAsString().equals(value));
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body);
    }
}
