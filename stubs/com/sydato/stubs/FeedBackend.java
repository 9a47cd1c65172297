package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the server's feed: comments (an attendee's post is a top-level comment, and
 * comments are made on posts and photos), photos, likes and reports, and each guide's feed
 * ({@code /api/feed/}: its posts, photo posts among them, and its leaderboard snapshots, each with
 * its likes and comments and ranked by the time it was made). Users are those that
 * {@link NetworkingBackend} lists, known by their session token; only authors delete, and blocked
 * users can't comment.
 */
public class FeedBackend {
    private final BackendServer server;
    private final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    private final Map<Integer, Integer> photoAuthors = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> likes = new LinkedHashMap<>();
    private final Set<Integer> blocked = new HashSet<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> snapshots = new ArrayList<>();
    private int nextId = 1000;
    private double lastScore;

    private FeedBackend(BackendServer server) {
        this.server = server;
    }

    public static FeedBackend register(BackendServer server) {
        FeedBackend backend = new FeedBackend(server);
        server.route("GET", "/api/feed/", (request, path) -> backend.feed(Integer.parseInt(request.getRequestUrl().queryParameter("guide_id"))));
        server.route("GET", "/api/comments/", (request, path) -> backend.comments(request.getRequestUrl()));
        server.route("POST", "/api/comments/", (request, path) -> backend.comment(request));
        server.route("DELETE", "/api/comments/(\\d+)/", (request, path) -> backend.deleteComment(request, Integer.parseInt(path.group(1))));
        server.route("DELETE", "/api/photos/(\\d+)/", (request, path) -> backend.deletePhoto(request, Integer.parseInt(path.group(1))));
        server.route("POST", "/api/reports/", (request, path) -> backend.report(request));
        server.route("GET", "/api/likes/", (request, path) -> backend.whoLiked(request.getRequestUrl()));
        server.route("POST", "/api/likes/", (request, path) -> backend.like(request, true));
        server.route("DELETE", "/api/likes/", (request, path) -> backend.like(request, false));
        return backend;
    }

    /** A comment (or, on the guide itself, a post) by the author on the object; returns its id. */
    public synchronized int addComment(String contentType, int objectId, int authorId, String text) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId++);
        comment.addProperty("contentType", contentType);
        comment.addProperty("objectId", objectId);
        comment.addProperty("text", text);
        comment.add("author", server.networking.user(authorId));
        comment.addProperty("createdAt", now());
        comment.addProperty("score", score());
        comments.put(comment.get("id").getAsInt(), comment);
        return comment.get("id").getAsInt();
    }

    public synchronized void addPhoto(int photoId, int authorId) {
        photoAuthors.put(photoId, authorId);
    }

    /** A post of the author on the guide with a photo of the album and a caption; returns the post's id. */
    public synchronized int addPhotoPost(int guideId, int authorId, int photoId, int albumId, String url, String caption) {
        int id = addComment("guide", guideId, authorId, caption);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", photoId);
        photo.addProperty("albumId", albumId);
        photo.addProperty("url", url);
        JsonObject image = new JsonObject();
        image.addProperty("largeUrl", url);
        photo.add("image", image);
        comments.get(id).add("photo", photo);
        addPhoto(photoId, authorId);
        return id;
    }

    /** A leaderboard snapshot of the guide made now, of its top scorers (id, firstName, lastName, score); returns its id. */
    public synchronized int addLeaderboardSnapshot(int guideId, String topScorers) {
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("id", nextId++);
        snapshot.addProperty("guideId", guideId);
        snapshot.addProperty("score", score());
        snapshot.add("topScorers", new JsonParser().parse(topScorers));
        snapshots.add(snapshot);
        return snapshot.get("id").getAsInt();
    }

    public synchronized void addLike(String contentType, int objectId, int userId) {
        likes.computeIfAbsent(contentType + ":" + objectId, key -> new LinkedHashSet<>()).add(userId);
    }

    public synchronized void block(int userId) {
        blocked.add(userId);
    }

    /** The texts of the comments on the object, oldest first. */
    public synchronized List<String> commentTexts(String contentType, int objectId) {
        List<String> texts = new ArrayList<>();
        for (JsonObject comment : comments.values()) {
            if (comment.get("contentType").getAsString().equals(contentType) && comment.get("objectId").getAsInt() == objectId) {
                texts.add(comment.get("text").getAsString());
            }
        }
        return texts;
    }

    public synchronized boolean hasComment(int id) {
        return comments.containsKey(id);
    }

    public synchronized boolean hasPhoto(int id) {
        return photoAuthors.containsKey(id);
    }

    public synchronized Set<Integer> likers(String contentType, int objectId) {
        return new LinkedHashSet<>(likes.getOrDefault(contentType + ":" + objectId, new LinkedHashSet<>()));
    }

    /** The reports made, as "contentType:objectId by userId". */
    public synchronized List<String> reports() {
        List<String> made = new ArrayList<>();
        for (JsonObject report : reports) {
            made.add(report.get("contentType").getAsString() + ":" + report.get("objectId").getAsInt()
                    + " by " + report.get("reporter").getAsInt());
        }
        return made;
    }

    private synchronized MockResponse feed(int guideId) {
        JsonArray posts = new JsonArray();
        for (JsonObject comment : comments.values()) {
            if (comment.get("contentType").getAsString().equals("guide") && comment.get("objectId").getAsInt() == guideId) {
                JsonObject post = comment.deepCopy();
                JsonObject photo = post.getAsJsonObject("photo");
                if (photo != null && !photoAuthors.containsKey(photo.get("id").getAsInt())) {
                    continue;
                }
                if (photo == null) {
                    withReactions(post, "comment", "comment", post.get("id").getAsInt());
                } else {
                    withReactions(post, "photo", "albumphoto", photo.get("id").getAsInt());
                    photo.add("likeCount", post.get("likeCount"));
                }
                posts.add(post);
            }
        }
        JsonArray leaderboardSnapshots = new JsonArray();
        for (JsonObject snapshot : snapshots) {
            if (snapshot.get("guideId").getAsInt() == guideId) {
                leaderboardSnapshots.add(withReactions(snapshot.deepCopy(), "leaderboardsnapshot", "leaderboardsnapshot", snapshot.get("id").getAsInt()));
            }
        }
        JsonObject body = new JsonObject();
        body.add("posts", posts);
        body.add("leaderboardSnapshots", leaderboardSnapshots);
        return json(200, body);
    }

    /** The card with the count of its likes and its comments. */
    private JsonObject withReactions(JsonObject card, String likedAs, String commentedAs, int objectId) {
        card.addProperty("likeCount", likers(likedAs, objectId).size());
        JsonArray found = new JsonArray();
        for (JsonObject comment : comments.values()) {
            if (comment.get("contentType").getAsString().equals(commentedAs) && comment.get("objectId").getAsInt() == objectId) {
                found.add(comment);
            }
        }
        card.add("comments", found);
        return card;
    }

    /** Now in seconds since 1970, later than any time given before. */
    private double score() {
        lastScore = Math.max(System.currentTimeMillis() / 1000.0, lastScore + 0.001);
        return lastScore;
    }

    private synchronized MockResponse comments(HttpUrl url) {
        JsonArray found = new JsonArray();
        for (JsonObject comment : comments.values()) {
            if (comment.get("contentType").getAsString().equals(url.queryParameter("content_type"))
                    && comment.get("objectId").getAsString().equals(url.queryParameter("object_id"))) {
                found.add(comment);
            }
        }
        JsonObject body = new JsonObject();
        body.add("comments", found);
        return json(200, body);
    }

    private synchronized MockResponse comment(RecordedRequest request) {
        Integer user = server.networking.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        if (blocked.contains(user)) {
            return new MockResponse().setResponseCode(403);
        }
        JsonObject payload = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        int id = addComment(payload.get("contentType").getAsString(), payload.get("objectId").getAsInt(), user,
                payload.get("text").getAsString());
        return json(201, comments.get(id));
    }

    private synchronized MockResponse deleteComment(RecordedRequest request, int id) {
        Integer user = server.networking.userOf(request);
        JsonObject comment = comments.get(id);
        if (comment == null) {
            return new MockResponse().setResponseCode(404);
        }
        if (user == null || comment.getAsJsonObject("author").get("id").getAsInt() != user) {
            return new MockResponse().setResponseCode(user == null ? 401 : 403);
        }
        comments.remove(id);
        return new MockResponse().setResponseCode(204);
    }

    private synchronized MockResponse deletePhoto(RecordedRequest request, int id) {
        Integer user = server.networking.userOf(request);
        if (!photoAuthors.containsKey(id)) {
            return new MockResponse().setResponseCode(404);
        }
        if (user == null || photoAuthors.get(id).intValue() != user) {
            return new MockResponse().setResponseCode(user == null ? 401 : 403);
        }
        photoAuthors.remove(id);
        return new MockResponse().setResponseCode(204);
    }

    private synchronized MockResponse report(RecordedRequest request) {
        Integer user = server.networking.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        JsonObject report = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        report.addProperty("reporter", user);
        reports.add(report);
        return new MockResponse().setResponseCode(201);
    }

    private synchronized MockResponse whoLiked(HttpUrl url) {
        Set<Integer> likers = likers(url.queryParameter("content_type"), Integer.parseInt(url.queryParameter("object_id")));
        JsonObject body = new JsonObject();
        body.addProperty("count", likers.size());
        JsonArray users = new JsonArray();
        for (int liker : likers) {
            JsonObject user = server.networking.user(liker);
            if (user != null) {
                users.add(user);
            }
        }
        body.add("userList", users);
        return json(200, body);
    }

    private synchronized MockResponse like(RecordedRequest request, boolean like) {
        Integer user = server.networking.userOf(request);
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        HttpUrl url = request.getRequestUrl();
        String key = url.queryParameter("content_type") + ":" + url.queryParameter("object_id");
        if (like) {
            likes.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(user);
        } else {
            likes.getOrDefault(key, new LinkedHashSet<>()).remove(user);
        }
        return new MockResponse().setResponseCode(like ? 201 : 204);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
