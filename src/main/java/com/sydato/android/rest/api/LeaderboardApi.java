/*
 * Three GETs, each keyed by the guide's product identifier sent as "guide". Point values and
 * earning history are both lists of LeaderboardPoints.
 */
package com.sydato.android.rest.api;

import com.sydato.android.leaderboard.Leaderboard;
import com.sydato.android.leaderboard.LeaderboardPoints;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** A guide's leaderboard: its ranking, what earns points, and the signed-in user's points. */
public interface LeaderboardApi {
    @GET("/api/leaderboard/")
    Call<Leaderboard> getLeaderboard(@Query("guide") String productIdentifier);

    @GET("/api/leaderboard/point-values/")
    Call<List<LeaderboardPoints>> getPointValues(@Query("guide") String productIdentifier);

    @GET("/api/leaderboard/earning-history/")
    Call<List<LeaderboardPoints>> getEarningHistory(@Query("guide") String productIdentifier);
}
