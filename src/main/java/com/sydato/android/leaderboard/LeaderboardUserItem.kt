package com.sydato.android.leaderboard

import java.io.Serializable

/** One user's standing on the leaderboard; [id] is the user's id. */
data class LeaderboardUserItem(
    val id: String,
    val firstName: String?,
    val lastName: String?,
    val score: Int,
    val avatarUrl: String?
) : Serializable
