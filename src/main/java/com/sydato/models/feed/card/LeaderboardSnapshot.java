/*
 * Adds only a read-only list of top scorers to Posting, so a snapshot can be liked and commented
 * on like a post.
 */
package com.sydato.models.feed.card;

import com.sydato.android.leaderboard.LeaderboardUserItem;

import java.util.List;

/** The leaderboard's top scorers at one moment (the card's score). */
public class LeaderboardSnapshot extends Posting {
    private List<LeaderboardUserItem> topScorers;

    public List<LeaderboardUserItem> getTopScorers() {
        return topScorers;
    }
}
