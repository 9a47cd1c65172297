package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * The backend's guides and spaces: each guide's document (as the app's GuideSet installs it) with
 * its version, and each space's data. It starts with a demo guide (id 1) in the app's own space.
 */
public class GuideBackend {

    public static final int DEMO_GUIDE_ID = 1;

    private final Map<Integer, String> guides = new ConcurrentHashMap<>();
    private final Map<String, String> spaces = new ConcurrentHashMap<>();

    public static GuideBackend register(BackendServer server) {
        GuideBackend backend = new GuideBackend();
        backend.publish(demoGuide(DEMO_GUIDE_ID, 1, "Demo Conference"));
        JsonObject space = new JsonObject();
        space.addProperty("uid", "guidebook");
        space.addProperty("name", "Guidebook");
        space.addProperty("version", 1);
        space.addProperty("showGuidebookId", true);
        backend.spaces.put("guidebook", space.toString());
        server.route("GET", "/api/guides/(\\d+)/version/", (request, path) -> {
            String document = backend.guides.get(Integer.parseInt(path.group(1)));
            if (document == null) {
                return new MockResponse().setResponseCode(404);
            }
            JsonObject version = new JsonObject();
            version.addProperty("version", new JsonParser().parse(document).getAsJsonObject().get("version").getAsInt());
            return json(version.toString());
        });
        server.route("GET", "/api/guides/(\\d+)/download/", (request, path) -> {
            String document = backend.guides.get(Integer.parseInt(path.group(1)));
            return document == null ? new MockResponse().setResponseCode(404) : json(document);
        });
        server.route("GET", "/api/spaces/([^/]+)/", (request, path) -> {
            String space1 = backend.spaces.get(path.group(1));
            return space1 == null ? new MockResponse().setResponseCode(404) : json(space1);
        });
        return backend;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Publishes a guide's document (a new guide, or a new version of one). */
    public void publish(String document) {
        guides.put(new JsonParser().parse(document).getAsJsonObject().get("id").getAsInt(), document);
    }

    /** A published guide's document, or null. */
    public String document(int guideId) {
        return guides.get(guideId);
    }

    /** Publishes a space's data (uid, name, version, theme, gatedSso, showGuidebookId). */
    public void publishSpace(String uid, String space) {
        spaces.put(uid, space);
    }

    /** A guide of the app's own space whose menu offers its schedule and its attendees. */
    public static String demoGuide(int id, int version, String name) {
        JsonObject guide = new JsonObject();
        guide.addProperty("id", id);
        guide.addProperty("productIdentifier", "demo-" + id);
        guide.addProperty("name", name);
        guide.addProperty("version", version);
        JsonArray spaces = new JsonArray();
        spaces.add("guidebook");
        guide.add("spaces", spaces);
        JsonObject summary = new JsonObject();
        summary.addProperty("shortName", "demo" + id);
        summary.addProperty("location", "Congress Center, Lisbon");
        summary.addProperty("startDate", "2030-05-06");
        summary.addProperty("endDate", "2030-05-08");
        summary.addProperty("timezone", "Europe/Lisbon");
        summary.addProperty("sharing", true);
        guide.add("summary", summary);
        JsonArray menu = new JsonArray();
        menu.add(menuItem(1, "Schedule", "gb://guide/" + id + "/schedule", "schedule", 0));
        menu.add(menuItem(2, "Attendees", "gb://guide/" + id + "/attendees", "attendees", 1));
        menu.add(menuItem(3, "Website", "https://example.org/demo", "web", 2));
        JsonObject row = new JsonObject();
        row.addProperty("_id", id);
        row.addProperty("NAME", name);
        row.addProperty("SHORT_NAME", "demo" + id);
        row.addProperty("VENUE", "Congress Center");
        JsonArray guideRows = new JsonArray();
        guideRows.add(row);
        JsonObject tables = new JsonObject();
        tables.add("GUIDE", guideRows);
        tables.add("GUIDE_MENU_ITEM", menu);
        guide.add("tables", tables);
        return guide.toString();
    }

    private static JsonObject menuItem(long id, String name, String url, String purpose, int rank) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", id);
        item.addProperty("NAME", name);
        item.addProperty("URL", url);
        item.addProperty("PURPOSE", purpose);
        item.addProperty("RANK", rank);
        return item;
    }
}
