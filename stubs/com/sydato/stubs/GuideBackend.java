package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

/**
 * The backend's guides and spaces: each guide's document (as the app's GuideSet installs it) with
 * its version, and each space's data. It starts with a demo guide (id 1) in the app's own space.
 *
 * <p>It also answers the guide directory: the search of the public guides, a guide's listing, the
 * look-up of a guide by its passphrase, and the space search. A document may carry what its listing
 * shows beyond its summary ({@code description}, {@code evergreen}, a {@code venue} with name,
 * address, latitude and longitude) and a {@code passphrase}, which makes the guide private: left out
 * of the search, and downloaded only with its passphrase. Its tables may carry places (rows of
 * GUIDE_CUSTOM_LIST_ITEM: NAME, DESCRIPTION, CONTACT_EMAIL, MEETING_URL, VIDEO_URL and QUICK_INFO, a
 * JSON list of title, content and icon), which gb://guide/{id}/poi?id={placeId} addresses open.
 */
public class GuideBackend {

    public static final int DEMO_GUIDE_ID = 1;
    /** How many results a page of a search holds. */
    public static final int PAGE_SIZE = 10;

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
            if (document == null) {
                return new MockResponse().setResponseCode(404);
            }
            JsonObject guide = new JsonParser().parse(document).getAsJsonObject();
            JsonElement passphrase = guide.remove("passphrase");
            if (passphrase != null && !passphrase.getAsString().equals(request.getRequestUrl().queryParameter("passphrase"))) {
                return new MockResponse().setResponseCode(403);
            }
            return json(guide.toString());
        });
        server.route("GET", "/api/guides/", (request, path) -> {
            HttpUrl url = request.getRequestUrl();
            String query = lower(url.queryParameter("search"));
            String spaceUid = url.queryParameter("space");
            List<JsonElement> found = new ArrayList<>();
            for (JsonObject guide : backend.documents()) {
                if (!guide.has("passphrase") && lower(guide.get("name").getAsString()).contains(query)
                        && (spaceUid == null || guide.getAsJsonArray("spaces").contains(new JsonPrimitive(spaceUid)))) {
                    found.add(backend.listing(guide));
                }
            }
            return page(url, found);
        });
        server.route("GET", "/api/guides/(\\d+)/", (request, path) -> {
            String document = backend.guides.get(Integer.parseInt(path.group(1)));
            return document == null ? new MockResponse().setResponseCode(404)
                    : json(backend.listing(new JsonParser().parse(document).getAsJsonObject()).toString());
        });
        server.route("GET", "/api/guides/passphrase/([^/]+)/", (request, path) -> {
            for (JsonObject guide : backend.documents()) {
                if (guide.has("passphrase") && guide.get("passphrase").getAsString().equals(path.group(1))) {
                    return json(backend.listing(guide).toString());
                }
            }
            return new MockResponse().setResponseCode(404);
        });
        server.route("GET", "/api/spaces/", (request, path) -> {
            HttpUrl url = request.getRequestUrl();
            String query = lower(url.queryParameter("search"));
            List<JsonElement> found = new ArrayList<>();
            for (String data : backend.spaces.values()) {
                JsonObject known = new JsonParser().parse(data).getAsJsonObject();
                if (lower(known.get("name").getAsString()).contains(query)) {
                    JsonObject item = new JsonObject();
                    item.add("uid", known.get("uid"));
                    item.add("name", known.get("name"));
                    found.add(item);
                }
            }
            return page(url, found);
        });
        server.route("GET", "/api/spaces/([^/]+)/", (request, path) -> {
            String space1 = backend.spaces.get(path.group(1));
            return space1 == null ? new MockResponse().setResponseCode(404) : json(space1);
        });
        return backend;
    }

    private List<JsonObject> documents() {
        List<JsonObject> documents = new ArrayList<>();
        for (String document : new TreeMap<>(guides).values()) {
            documents.add(new JsonParser().parse(document).getAsJsonObject());
        }
        return documents;
    }

    /** What the directory shows of a guide before its download, its spaces named. */
    private JsonObject listing(JsonObject guide) {
        JsonObject summary = guide.has("summary") ? guide.getAsJsonObject("summary") : new JsonObject();
        JsonObject listing = new JsonObject();
        for (String field : new String[] {"id", "productIdentifier", "name", "version", "description", "evergreen", "venue", "inviteOnly"}) {
            if (guide.has(field)) {
                listing.add(field, guide.get(field));
            }
        }
        for (String field : new String[] {"startDate", "endDate"}) {
            if (summary.has(field)) {
                listing.add(field, summary.get(field));
            }
        }
        if (!listing.has("venue") && summary.has("location")) {
            JsonObject venue = new JsonObject();
            venue.add("name", summary.get("location"));
            listing.add("venue", venue);
        }
        JsonArray spaceList = new JsonArray();
        for (JsonElement uid : guide.getAsJsonArray("spaces")) {
            JsonObject space = new JsonObject();
            space.add("uid", uid);
            String data = spaces.get(uid.getAsString());
            if (data != null) {
                space.add("name", new JsonParser().parse(data).getAsJsonObject().get("name"));
            }
            spaceList.add(space);
        }
        listing.add("spaces", spaceList);
        return listing;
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
        return json(body.toString());
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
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

    /** The id of the published guide with the product identifier, or null. */
    public Integer guideId(String productIdentifier) {
        for (Map.Entry<Integer, String> guide : guides.entrySet()) {
            if (productIdentifier.equals(new JsonParser().parse(guide.getValue()).getAsJsonObject().get("productIdentifier").getAsString())) {
                return guide.getKey();
            }
        }
        return null;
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
        menu.add(menuItem(2, "Attendees", "gb://guide/" + id + "/attendees", "Attendees", 1));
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
