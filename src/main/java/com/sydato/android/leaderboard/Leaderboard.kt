package com.sydato.android.leaderboard

/** A guide's ranking, best first; while not [active], no points are earned. */
data class Leaderboard(val active: Boolean, val users: List<LeaderboardUserItem>?)

/** An action and its points: what it earns, or what the user earned by it. */
data class LeaderboardPoints(val action: String, val points: Int)
