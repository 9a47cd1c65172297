/*
 * Hands FeedCache a private preferences file named from the guide and the session id, so each
 * session's discussion feed is stored apart from every other.
 */
package com.sydato.persistence.cache;

import android.content.Context;

/** The discussion feed of one session of a guide, kept on the device. */
public class FeedSessionDiscussionCache extends FeedCache {

    public FeedSessionDiscussionCache(Context context, String productIdentifier, long sessionId) {
        super(context.getSharedPreferences("FeedSessionDiscussionCache_" + productIdentifier + "_" + sessionId,
                Context.MODE_PRIVATE));
    }
}
