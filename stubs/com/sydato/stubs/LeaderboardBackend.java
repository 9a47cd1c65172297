/*
 * Keeps each guide's players, action point values and per-player earning lists in memory, filled
 * by the public setters, and serves them on three GET routes that all read the guide query
 * parameter. The ranking copies each player, turns the id into a string, adds a score summed from
 * that player's earnings, and sorts the highest score first. A guide whose active flag was never
 * set is reported as active. Earning history answers 401 unless the request's session token maps
 * to a user.
 */
package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the server's leaderboards: each guide's players, what each action earns, and the
 * points each player has earned, action by action; the ranking sums them, best first. A call knows
 * its user by the session token that {@link NetworkingBackend} knows.
 */
public class LeaderboardBackend {
    private final BackendServer server;
    private final Map<String, Boolean> active = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> pointValues = new LinkedHashMap<>();
    private final Map<String, Map<Integer, JsonObject>> players = new LinkedHashMap<>();
    private final Map<String, Map<Integer, JsonArray>> earnings = new LinkedHashMap<>();

    private LeaderboardBackend(BackendServer server) {
        this.server = server;
    }

    public static LeaderboardBackend register(BackendServer server) {
        LeaderboardBackend backend = new LeaderboardBackend(server);
        server.route("GET", "/api/leaderboard/", (request, path) -> backend.ranking(guide(request)));
        server.route("GET", "/api/leaderboard/point-values/", (request, path) -> backend.pointValues(guide(request)));
        server.route("GET", "/api/leaderboard/earning-history/", (request, path) -> backend.earningHistory(request));
        return backend;
    }

    /** What an action earns in the guide. */
    public synchronized void setPointValue(String productIdentifier, String action, int points) {
        pointValues.computeIfAbsent(productIdentifier, key -> new LinkedHashMap<>()).put(action, points);
    }

    /** Whether the guide's players earn points now. */
    public synchronized void setActive(String productIdentifier, boolean isActive) {
        active.put(productIdentifier, isActive);
    }

    /** A player: id, firstName, lastName, avatarUrl. */
    public synchronized void addPlayer(String productIdentifier, String player) {
        JsonObject json = new JsonParser().parse(player).getAsJsonObject();
        players.computeIfAbsent(productIdentifier, key -> new LinkedHashMap<>()).put(json.get("id").getAsInt(), json);
    }

    /** The player did the action: they earn its points. */
    public synchronized void earn(String productIdentifier, int playerId, String action) {
        JsonObject earning = new JsonObject();
        earning.addProperty("action", action);
        earning.addProperty("points", pointValues.get(productIdentifier).get(action));
        earnings.computeIfAbsent(productIdentifier, key -> new LinkedHashMap<>())
                .computeIfAbsent(playerId, key -> new JsonArray()).add(earning);
    }

    private static String guide(RecordedRequest request) {
        return request.getRequestUrl().queryParameter("guide");
    }

    private int score(String productIdentifier, int playerId) {
        int score = 0;
        for (JsonElement earning : earnings.getOrDefault(productIdentifier, new LinkedHashMap<>()).getOrDefault(playerId, new JsonArray())) {
            score += earning.getAsJsonObject().get("points").getAsInt();
        }
        return score;
    }

    private synchronized MockResponse ranking(String productIdentifier) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject player : players.getOrDefault(productIdentifier, new LinkedHashMap<>()).values()) {
            JsonObject user = player.deepCopy();
            user.addProperty("id", player.get("id").getAsString());
            user.addProperty("score", score(productIdentifier, player.get("id").getAsInt()));
            ranked.add(user);
        }
        ranked.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        JsonObject body = new JsonObject();
        body.addProperty("active", active.getOrDefault(productIdentifier, true));
        JsonArray users = new JsonArray();
        ranked.forEach(users::add);
        body.add("users", users);
        return json(body.toString());
    }

    private synchronized MockResponse pointValues(String productIdentifier) {
        JsonArray values = new JsonArray();
        pointValues.getOrDefault(productIdentifier, new LinkedHashMap<>()).forEach((action, points) -> {
            JsonObject value = new JsonObject();
            value.addProperty("action", action);
            value.addProperty("points", points);
            values.add(value);
        });
        return json(values.toString());
    }

    private synchronized MockResponse earningHistory(RecordedRequest request) {
        Integer user = server.networking.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        return json(earnings.getOrDefault(guide(request), new LinkedHashMap<>()).getOrDefault(user, new JsonArray()).toString());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body);
    }
}
