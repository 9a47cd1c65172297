/*
 * Keeps the known spaces in memory in insertion order. Each is mirrored in a private shared
 * preferences file as a JSON string, next to the uid of the current space. The constructor adds
 * the app's own space, named from the application name, and then reads back every stored space, so
 * stored spaces follow it. A stored space with the default uid replaces the built-in value but
 * keeps first place.
 */
package com.sydato.persistence.spaces;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.Space;
import com.sydato.persistence.spaces.events.SpaceChangedEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The spaces known on this device and the current one, kept in shared preferences. The app's own
 * space ({@link #DEFAULT_SPACE_UID}) is always there.
 */
public class SpacesManager {

    public static final String DEFAULT_SPACE_UID = "guidebook";

    private static final String PREFERENCES = "spaces";
    private static final String CURRENT_KEY = "current";
    /**
     * A stored space's key is this prefix plus its uid, for example space:abc.
     */
    private static final String SPACE_PREFIX = "space:";

    private static SpacesManager instance;

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * The LinkedHashMap keeps the order in which uids were first added, and getSpaces returns that
     * order.
     */
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    private SpacesManager(Context context) {
        this.context = context;
        spaces.put(DEFAULT_SPACE_UID, new Space(DEFAULT_SPACE_UID, context.getString(R.string.application_name)));
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            if (entry.getKey().startsWith(SPACE_PREFIX)) {
                // Every prefixed entry must be a JSON string. The current uid sits under a key
                // without the prefix, so it is skipped here.
                Space space = gson.fromJson((String) entry.getValue(), Space.class);
                spaces.put(space.getUid(), space);
            }
        }
    }

    public static synchronized SpacesManager get() {
        Context application = BaseGuidebookApplication.INSTANCE;
        // Whenever the application instance changes, a new manager is made and everything is read
        // again from preferences.
        if (instance == null || instance.context != application) {
            instance = new SpacesManager(application);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized Space getCurrentSpace() {
        // With no stored uid, or one no longer known, this falls back to the app's own space, so
        // it never returns null.
        Space space = spaces.get(preferences().getString(CURRENT_KEY, DEFAULT_SPACE_UID));
        return space != null ? space : spaces.get(DEFAULT_SPACE_UID);
    }

    /** Makes the space current; a change posts {@link SpaceChangedEvent}. */
    public void setCurrentSpace(String uid) {
        synchronized (this) {
            // Setting the space that is already current does nothing and posts no event.
            if (uid.equals(getCurrentSpace().getUid())) {
                return;
            }
            // The uid is stored even if no such space is known; getCurrentSpace then answers with
            // the app's own space.
            preferences().edit().putString(CURRENT_KEY, uid).apply();
        }
        // Posted after the lock is released.
        new SpaceChangedEvent().post();
    }

    /** The space with this uid, or null when it is not known here. */
    public synchronized Space getSpace(String uid) {
        return spaces.get(uid);
    }

    /** The spaces known here, the app's own first. */
    public synchronized List<Space> getSpaces() {
        return new ArrayList<>(spaces.values());
    }

    public synchronized boolean spaceExists(String uid) {
        return spaces.containsKey(uid);
    }

    /** Keeps a space, replacing what was known of it. */
    public synchronized void putSpace(Space space) {
        // Updates memory and preferences together. A new uid goes to the end of the order; an
        // existing one keeps its place.
        spaces.put(space.getUid(), space);
        preferences().edit().putString(SPACE_PREFIX + space.getUid(), gson.toJson(space)).apply();
    }
}
