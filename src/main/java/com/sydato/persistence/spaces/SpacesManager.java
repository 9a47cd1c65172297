package com.sydato.persistence.spaces;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydato.android.R;
import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.Space;
import com.sydato.persistence.spaces.events.SpaceChangedEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The spaces on this device and which one is current, kept in shared preferences. The app's own
 * space ({@code R.string.space_uid}) is always there and is current until another is chosen.
 */
public class SpacesManager {

    private static final String PREFS = "spaces";
    private static final String KEY_SPACES = "spaces";
    private static final String KEY_CURRENT = "currentSpace";

    private static SpacesManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    private SpacesManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_SPACES, null);
        if (saved != null) {
            Map<String, Space> read = gson.fromJson(saved, new TypeToken<LinkedHashMap<String, Space>>() { }.getType());
            spaces.putAll(read);
        }
        String defaultUid = context.getString(R.string.space_uid);
        if (!spaces.containsKey(defaultUid)) {
            spaces.put(defaultUid, new Space(defaultUid, context.getString(R.string.application_name)));
        }
    }

    public static synchronized SpacesManager get() {
        if (instance == null || instance.context != BaseGuidebookApplication.INSTANCE) {
            instance = new SpacesManager(BaseGuidebookApplication.INSTANCE);
        }
        return instance;
    }

    public Space getCurrentSpace() {
        Space current = spaces.get(prefs.getString(KEY_CURRENT, ""));
        return current != null ? current : spaces.get(context.getString(R.string.space_uid));
    }

    /** Makes the space current; a change posts {@link SpaceChangedEvent}. */
    public void setCurrentSpace(String uid) {
        if (!spaces.containsKey(uid) || uid.equals(getCurrentSpace().getUid())) {
            return;
        }
        prefs.edit().putString(KEY_CURRENT, uid).apply();
        new SpaceChangedEvent().post();
    }

    public Space getSpace(String uid) {
        return spaces.get(uid);
    }

    public boolean spaceExists(String uid) {
        return spaces.containsKey(uid);
    }

    /** Adds the space or replaces the stored copy of it. */
    public void saveSpace(Space space) {
        spaces.put(space.getUid(), space);
        prefs.edit().putString(KEY_SPACES, gson.toJson(spaces)).apply();
    }
}
