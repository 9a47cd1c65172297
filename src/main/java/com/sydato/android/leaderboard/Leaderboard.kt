package com.sydato.android.leaderboard

/** A guide's ranking, best first; while not [active], no points are earned. */
data class Leaderboard(val active: Boolean, val users: List<LeaderboardUserItem>?)

/** What an action earns. */
data class LeaderboardPointValue(val action: String, val points: Int)

/** Points the user earned for an action. */
data class LeaderboardEarning(val action: String, val points: Int)
