/*
 * Keeps the set of downloaded guides. Each guide's stored document is a file named by guide id,
 * and the rows of its tables go into that guide's own SQLite database. The in-memory map is read
 * from those files once, lazily, by the first call that needs it. Every method that touches the
 * map holds the instance's lock. install and remove change the database, the file and the map
 * together, then post GuideSetUpdated after the lock is released.
 */
package com.sydato.persistence.guideset;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.events.GuideSetUpdated;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.guideset.guide.GuideDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The guides downloaded to this device.
 *
 * <p>A guide arrives as one JSON document (as the backend serves it):
 * <pre>
 * { "id": 1, "productIdentifier": "...", "name": "...", "version": 1, "spaces": ["uid"],
 *   "summary": { "shortName", "coverPath", "iconPath", "location", "startDate", "endDate",
 *                "timezone", "sharing" },
 *   "tables": { "GUIDE_MENU_ITEM": [ { "_id": 1, "NAME": "...", "URL": "gb://guide/1/...", ... } ],
 *               ... } }
 * </pre>
 * {@link #install} keeps the document (less its tables) under files/guides/ and fills the guide's
 * database with the rows of its tables.
 */
public class GuideSet {

    /**
     * get() replaces this whenever the application instance differs from the one it was built
     * with.
     */
    private static GuideSet instance;

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Keyed by guide id; the TreeMap gives getDownloaded ascending id order.
     */
    private final Map<Integer, Guide> guides = new TreeMap<>();
    /**
     * Set before the files are read, so an exception partway through still counts as loaded, and
     * load never runs twice on one instance.
     */
    private boolean loaded;

    private GuideSet(Context context) {
        this.context = context;
    }

    public static synchronized GuideSet get() {
        Context application = BaseGuidebookApplication.INSTANCE;
        // A new application object gets a new set with an empty map, which then reloads from disk.
        if (instance == null || instance.context != application) {
            instance = new GuideSet(application);
        }
        return instance;
    }

    /** The guides of a space. */
    public static List<Guide> forSpace(String spaceUid) {
        // A guide with no spaces list never matches. getDownloaded returns a copy, so this loop
        // runs without the lock.
        List<Guide> result = new ArrayList<>();
        for (Guide guide : get().getDownloaded()) {
            if (guide.getSpaces() != null && guide.getSpaces().contains(spaceUid)) {
                result.add(guide);
            }
        }
        return result;
    }

    public synchronized List<Guide> getDownloaded() {
        load();
        // Returns a copy, so callers may keep or change it without touching the map.
        return new ArrayList<>(guides.values());
    }

    /** The downloaded guide with this id, or null. */
    public synchronized Guide getDownloadedWithId(int guideId) {
        load();
        return guides.get(guideId);
    }

    /**
     * Like the other lookups, this loads the set on first use.
     */
    public boolean contains(int guideId) {
        return getDownloadedWithId(guideId) != null;
    }

    /**
     * Keeps a downloaded guide's document, replacing the guide's earlier version and its
     * database. Returns the guide.
     */
    public Guide install(String document) throws IOException {
        // Parsing and removing the tables happen before the lock is taken. The tables stay in
        // memory only and are never written to the document file.
        JsonObject json = new JsonParser().parse(document).getAsJsonObject();
        JsonElement tables = json.remove("tables");
        // Gson maps the remaining top-level fields onto Guide. Keys that Guide lacks are still
        // kept in json and so reach the file.
        Guide guide = gson.fromJson(json, Guide.class);
        synchronized (this) {
            load();
            // Deleting the old database first means the rows fill a new, empty database instead of
            // adding to the earlier version's rows.
            GuideDatabase.delete(context, guide.getGuideId());
            Persistence.clear(guide.getGuideId());
            if (tables != null) {
                // The file was just deleted, so getDatabase opens a new one and creates its tables
                // before the rows go in.
                fill(guide.getDatabase(context).getSession().getDatabase(), tables.getAsJsonObject());
            }
            File file = file(guide.getGuideId());
            // The document is written to a .new file and then moved over the real one, so a reader
            // never sees a half-written document. load skips the .new name because it only lists
            // files ending in .json.
            File written = new File(file.getPath() + ".new");
            Files.write(written.toPath(), gson.toJson(json).getBytes(StandardCharsets.UTF_8));
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            guides.put(guide.getGuideId(), guide);
        }
        // Posted after the lock is released, once the database, the file and the map agree.
        EventBus.getDefault().post(new GuideSetUpdated());
        return guide;
    }

    /** Deletes a downloaded guide with its database. */
    public void remove(int guideId) {
        synchronized (this) {
            load();
            GuideDatabase.delete(context, guideId);
            Persistence.clear(guideId);
            // The result of delete is not checked; the guide leaves the map whether or not a file
            // was there.
            file(guideId).delete();
            guides.remove(guideId);
        }
        EventBus.getDefault().post(new GuideSetUpdated());
    }

    private void fill(Database db, JsonObject tables) {
        // One transaction covers all tables. If any row throws, endTransaction runs without
        // setTransactionSuccessful and rolls back every row.
        db.beginTransaction();
        try {
            for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
                // Each table's value must be a JSON array of objects; anything else throws and
                // aborts the whole fill.
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    insert(db, table.getKey(), row.getAsJsonObject());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void insert(Database db, String table, JsonObject row) {
        // Builds one INSERT per row from the row's own keys, in order, so rows may name different
        // columns. For example, {"_id":1,"NAME":"A"} in table T runs INSERT INTO "T"
        // ("_id","NAME") VALUES (?,?) with [1, "A"].
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // Sized by the number of keys, so there is one value for each ? mark.
        Object[] values = new Object[row.size()];
        int i = 0;
        for (Map.Entry<String, JsonElement> column : row.entrySet()) {
            columns.append(i == 0 ? "" : ",").append('"').append(column.getKey()).append('"');
            marks.append(i == 0 ? "?" : ",?");
            values[i++] = value(column.getValue());
        }
        db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") VALUES (" + marks + ")", values);
    }

    /**
     * Converts a JSON value into what SQLite binds. null becomes NULL, a boolean becomes 1 or 0,
     * and a whole number becomes a long (3.0 gives 3L). Other numbers stay double (2.5 gives 2.5),
     * strings stay strings, and an array or object becomes its JSON text.
     */
    private static Object value(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean() ? 1 : 0;
            }
            if (primitive.isNumber()) {
                double number = primitive.getAsDouble();
                // A number is whole when rounding leaves it unchanged. The casts to Object stop
                // the conditional from widening the long back to double.
                return number == Math.rint(number) ? (Object) primitive.getAsLong() : (Object) number;
            }
            return primitive.getAsString();
        }
        return element.toString();
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Only .json files count, so a .new file left by an interrupted install is skipped.
        File[] files = directory().listFiles((dir, name) -> name.endsWith(".json"));
        // listFiles gives null when the directory cannot be read, and the set then stays empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Guide guide = gson.fromJson(text, Guide.class);
                guides.put(guide.getGuideId(), guide);
            } catch (IOException | RuntimeException e) {
                // An unreadable document is no downloaded guide.
            }
        }
    }

    private File directory() {
        File directory = new File(context.getFilesDir(), "guides");
        // Calls mkdirs on every call, so install never writes into a missing directory; mkdirs
        // does nothing when the directory exists.
        directory.mkdirs();
        return directory;
    }

    private File file(int guideId) {
        // Guide 12, for example, lives in guides/12.json under the app's files directory.
        return new File(directory(), guideId + ".json");
    }
}
