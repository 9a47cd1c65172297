/*
 * Response of FeedApi.getFeed. Each getter falls back to an empty list when its field is absent.
 */
package com.sydato.android.rest.response;

import com.sydato.models.feed.card.LeaderboardSnapshot;
import com.sydato.models.feed.card.Post;

import java.util.ArrayList;
import java.util.List;

/** A guide's feed cards by kind: its posts (photo posts among them) and its leaderboard snapshots. */
public class GetFeedResponse {
    private List<Post> posts;
    private List<LeaderboardSnapshot> leaderboardSnapshots;

    public List<Post> getPosts() {
        // The fallback is a new list on each call, so changes made to it are not kept.
        return posts != null ? posts : new ArrayList<>();
    }

    public List<LeaderboardSnapshot> getLeaderboardSnapshots() {
        return leaderboardSnapshots != null ? leaderboardSnapshots : new ArrayList<>();
    }
}
