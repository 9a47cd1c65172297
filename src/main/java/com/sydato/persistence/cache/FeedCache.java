/*
 * Stores a guide's feed state in a private SharedPreferences file named after the guide's product
 * identifier. Timestamps are System.currentTimeMillis values under fixed keys, and cards are Gson
 * JSON under "card_" plus the post id. Writes use apply, so they are saved in the background, and
 * each new write replaces the earlier value for the same key.
 */
package com.sydato.persistence.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydato.models.feed.card.FeedCard;
import com.sydato.models.feed.card.Posting;

/**
 * A guide's feed kept on the device: its cards, when the feed was last checked, and when each
 * post's comments were last loaded.
 */
public class FeedCache {
    private static final String LAST_CHECKED_KEY = "lastChecked";

    private final SharedPreferences preferences;

    public FeedCache(Context context, String productIdentifier) {
        this(context.getSharedPreferences("FeedCache_" + productIdentifier, Context.MODE_PRIVATE));
    }

    /**
     * Takes the preferences directly instead of building them from a context. This lets a subclass
     * supply its own store.
     */
    protected FeedCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void updateLastTimeChecked() {
        preferences.edit().putLong(LAST_CHECKED_KEY, System.currentTimeMillis()).apply();
    }

    public void updateLastTimeCommentsUpdated(int postId) {
        // Each post has its own key; for example, post 17 uses "commentsUpdated_17".
        preferences.edit().putLong("commentsUpdated_" + postId, System.currentTimeMillis()).apply();
    }

    /** 0 when they were never loaded. */
    public long getLastTimeCommentsUpdated(int postId) {
        return preferences.getLong("commentsUpdated_" + postId, 0);
    }

    public void write(FeedCard feedCard) {
        // Only Posting cards are stored, and other card types are skipped without notice. Writing
        // a post again replaces its earlier JSON.
        if (feedCard instanceof Posting) {
            preferences.edit().putString("card_" + ((Posting) feedCard).getId(), new Gson().toJson(feedCard)).apply();
        }
    }
}
