/*
 * Stores, per guide, the likers of each post or photo as Gson JSON under a key built from content
 * type and id, plus a per-id timestamp of the last load. write keys the entry by the WhoLiked's
 * own content type and id, and getWhoHasLiked rebuilds the same key from the object it is handed.
 * The two must agree for a stored entry to be found.
 */
package com.sydato.persistence.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydato.models.AlbumPhoto;
import com.sydato.models.NaturalKey;
import com.sydato.models.WhoLiked;
import com.sydato.models.feed.Photo;
import com.sydato.models.feed.card.Posting;

/** Who likes each post and photo of a guide, kept on the device with when it was loaded. */
public class WhoLikedCache {
    private final SharedPreferences preferences;

    public WhoLikedCache(Context context, String productIdentifier) {
        preferences = context.getSharedPreferences("WhoLikedCache_" + productIdentifier, Context.MODE_PRIVATE);
    }

    public void updateLastTimeChecked(int objectId) {
        // The timestamp is keyed by the id alone, with no content type. apply stores the value in
        // memory at once and writes the file in the background.
        preferences.edit().putLong("checked_" + objectId, System.currentTimeMillis()).apply();
    }

    /** 0 when never loaded. */
    public long getLastTimeChecked(int objectId) {
        return preferences.getLong("checked_" + objectId, 0);
    }

    public void write(WhoLiked whoLiked) {
        preferences.edit().putString(key(whoLiked.getContentType(), whoLiked.getObjectId()), new Gson().toJson(whoLiked)).apply();
    }

    /** The likers kept for the post or photo, or null. */
    public WhoLiked getWhoHasLiked(Object object) {
        String json;
        // Feed photos and album photos both map to PHOTO, so the same id from either one finds the
        // same entry.
        if (object instanceof Photo) {
            json = preferences.getString(key(NaturalKey.ContentType.PHOTO, ((Photo) object).getId()), null);
        } else if (object instanceof AlbumPhoto) {
            json = preferences.getString(key(NaturalKey.ContentType.PHOTO, ((AlbumPhoto) object).getId()), null);
        } else if (object instanceof Posting) {
            json = preferences.getString(key(NaturalKey.getContentTypeForObject(object), ((Posting) object).getId()), null);
        } else {
            // Any other type, null included, has no entry.
            json = null;
        }
        return json == null ? null : new Gson().fromJson(json, WhoLiked.class);
    }

    private static String key(NaturalKey.ContentType contentType, int objectId) {
        return "whoLiked_" + contentType + "_" + objectId;
    }
}
