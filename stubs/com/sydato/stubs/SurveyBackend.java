/*
 * Registers routes on a BackendServer and serves them from in-memory maps under this object's
 * lock. Surveys enter through putSurvey, and submissions are filed under survey id, content type
 * and object id. A single nextId counter numbers albums and media alike. A submission is checked,
 * scored against the survey's answer_key over its leaf questions (grid rows, not the grid itself),
 * and answered with the survey view, which strips the key. Video answers take three calls in
 * order: create an album, presign to reserve a media id and get a signed form, then post the
 * multipart form, which stores the bytes under that id.
 */
package com.sydato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the server's surveys and quizzes (/api/surveys/), and for the albums and media
 * storage that video answers go to (/api/albums/, /api/media/, and an S3-style upload form).
 * Keeps surveys, submissions and uploaded files in memory, and scores quiz submissions with the
 * answer key that each survey's definition carries ("answer_key": question uuid to correct ids).
 */
public class SurveyBackend {

    private static final String SECRET = "survey-stand-in";

    private final Map<Integer, JsonObject> surveys = new HashMap<>();
    /** Submissions by "survey/content_type/object_id", oldest first. */
    private final Map<String, List<JsonObject>> submissions = new HashMap<>();
    /** Albums by id, each a map of media id to its media object (id, url). */
    private final Map<Integer, Map<Integer, JsonObject>> albums = new LinkedHashMap<>();
    private final Map<Integer, byte[]> files = new HashMap<>();
    private int nextId = 1;

    public static SurveyBackend register(BackendServer server) {
        SurveyBackend backend = new SurveyBackend();
        server.route("GET", "/api/surveys/(\\d+)/", (request, path) -> backend.getSurvey(request, id(path.group(1))));
        server.route("GET", "/api/surveys/(\\d+)/responses/latest/", (request, path) -> backend.getLatest(request, id(path.group(1))));
        server.route("GET", "/api/surveys/(\\d+)/answer-key/", (request, path) -> backend.getAnswerKey(id(path.group(1))));
        server.route("POST", "/api/surveys/(\\d+)/responses/", (request, path) -> backend.submit(request, id(path.group(1))));
        server.route("POST", "/api/albums/", (request, path) -> backend.createAlbum(request));
        server.route("POST", "/api/media/presigned-url/", (request, path) -> backend.presign(request));
        server.route("POST", "/survey-uploads/", (request, path) -> backend.upload(request));
        server.route("DELETE", "/api/media/(\\d+)/", (request, path) -> backend.deleteMedia(id(path.group(1))));
        return backend;
    }

    /** Adds or replaces a survey: its definition as the app reads it, plus "answer_key". */
    public synchronized void putSurvey(String json) {
        JsonObject survey = new JsonParser().parse(json).getAsJsonObject();
        surveys.put(survey.get("id").getAsInt(), survey);
    }

    /** The submissions made about (content type, object id), oldest first. */
    public synchronized List<JsonObject> submissions(int surveyId, String contentType, int objectId) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject submission : submissions.getOrDefault(key(surveyId, contentType, objectId), new ArrayList<>())) {
            copies.add(submission.deepCopy());
        }
        return copies;
    }

    /** The media of an album (id, url). */
    public synchronized List<JsonObject> media(int albumId) {
        return new ArrayList<>(albums.getOrDefault(albumId, new HashMap<>()).values());
    }

    /** The bytes uploaded for a media id, or null. */
    public synchronized byte[] file(int mediaId) {
        return files.get(mediaId);
    }

    private synchronized MockResponse getSurvey(RecordedRequest request, int surveyId) {
        JsonObject survey = surveys.get(surveyId);
        if (survey == null) {
            return new MockResponse().setResponseCode(404);
        }
        HttpUrl url = request.getRequestUrl();
        return json(200, view(survey, url.queryParameter("content_type"), intParameter(url, "object_id")));
    }

    /** The survey as a user sees it about (content type, object id): no answer key; their last score. */
    private JsonObject view(JsonObject survey, String contentType, int objectId) {
        JsonObject view = survey.deepCopy();
        view.remove("answer_key");
        List<JsonObject> made = submissions.getOrDefault(key(survey.get("id").getAsInt(), contentType, objectId), new ArrayList<>());
        view.addProperty("submitted", !made.isEmpty());
        view.addProperty("score", made.isEmpty() ? 0 : made.get(made.size() - 1).get("score").getAsInt());
        int possible = 0;
        for (JsonObject question : leafQuestions(survey)) {
            possible += question.has("point_value") ? question.get("point_value").getAsInt() : 0;
        }
        view.addProperty("possible_points", possible);
        return view;
    }

    private synchronized MockResponse getLatest(RecordedRequest request, int surveyId) {
        HttpUrl url = request.getRequestUrl();
        List<JsonObject> made = submissions.getOrDefault(key(surveyId, url.queryParameter("content_type"), intParameter(url, "object_id")), new ArrayList<>());
        JsonArray answers = made.isEmpty() ? new JsonArray() : made.get(made.size() - 1).getAsJsonArray("answers").deepCopy();
        for (JsonElement answer : answers) {
            JsonObject object = answer.getAsJsonObject();
            if (object.has("album") && !object.get("album").isJsonNull()) {
                JsonArray video = new JsonArray();
                for (JsonObject media : media(object.get("album").getAsInt())) {
                    video.add(media);
                }
                object.add("video", video);
            }
        }
        return json(200, answers);
    }

    private synchronized MockResponse getAnswerKey(int surveyId) {
        JsonObject survey = surveys.get(surveyId);
        if (survey == null) {
            return new MockResponse().setResponseCode(404);
        }
        if (!survey.has("show_answer_key") || !survey.get("show_answer_key").getAsBoolean()) {
            return new MockResponse().setResponseCode(403);
        }
        JsonArray keys = new JsonArray();
        for (JsonObject question : leafQuestions(survey)) {
            JsonObject key = new JsonObject();
            key.add("question_uuid", question.get("uuid"));
            key.add("multiple_choice_answer_ids", correct(survey, question.get("uuid").getAsString()));
            keys.add(key);
        }
        return json(200, keys);
    }

    /**
     * Takes the answers unless the survey is closed (403), they answer another version of it
     * (409), a required question is unanswered (400), or a single-submission survey was already
     * submitted (403). Scores them and answers with the survey as it now stands.
     */
    private synchronized MockResponse submit(RecordedRequest request, int surveyId) {
        JsonObject survey = surveys.get(surveyId);
        if (survey == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject submission = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        String contentType = submission.get("content_type").getAsString();
        int objectId = submission.get("object_id").getAsInt();
        String key = key(surveyId, contentType, objectId);
        List<JsonObject> made = submissions.computeIfAbsent(key, k -> new ArrayList<>());
        String rule = survey.has("submission_rule_type") ? survey.get("submission_rule_type").getAsString() : "multiple";
        if (survey.has("submissions_enabled") && !survey.get("submissions_enabled").getAsBoolean()
                || "single".equals(rule) && !made.isEmpty()) {
            return new MockResponse().setResponseCode(403);
        }
        if (submission.get("version").getAsInt() != survey.get("version").getAsInt()) {
            return new MockResponse().setResponseCode(409);
        }
        Map<String, JsonObject> answers = new HashMap<>();
        for (JsonElement answer : submission.getAsJsonArray("answers")) {
            answers.put(answer.getAsJsonObject().get("question_uuid").getAsString(), answer.getAsJsonObject());
        }
        int score = 0;
        for (JsonObject question : leafQuestions(survey)) {
            JsonObject answer = answers.get(question.get("uuid").getAsString());
            boolean required = question.has("requires_answer") && question.get("requires_answer").getAsBoolean();
            if (required && answer == null) {
                return new MockResponse().setResponseCode(400);
            }
            if (answer != null && isCorrect(survey, question, answer)) {
                score += question.has("point_value") ? question.get("point_value").getAsInt() : 0;
            }
        }
        submission.addProperty("score", score);
        if ("can_revise_submission".equals(rule)) {
            made.clear();
        }
        made.add(submission);
        return json(201, view(survey, contentType, objectId));
    }

    /** Same rule as the app's answer key: exactly the key's choices for a multiple selection, else one of them. */
    private static boolean isCorrect(JsonObject survey, JsonObject question, JsonObject answer) {
        JsonArray correct = correct(survey, question.get("uuid").getAsString());
        Set<String> key = new HashSet<>();
        for (JsonElement id : correct) {
            key.add(id.getAsString());
        }
        if (key.isEmpty()) {
            return false;
        }
        Set<String> given = new HashSet<>();
        if (answer.has("multiple_choice_answer_ids")) {
            for (JsonElement id : answer.getAsJsonArray("multiple_choice_answer_ids")) {
                given.add(id.getAsString());
            }
        }
        if ("multiple_selection".equals(question.get("type").getAsString())) {
            return given.equals(key);
        }
        if (answer.has("answer") && !answer.get("answer").isJsonNull()) {
            given.add(answer.get("answer").getAsString());
        }
        given.retainAll(key);
        return !given.isEmpty();
    }

    private static JsonArray correct(JsonObject survey, String uuid) {
        JsonObject keys = survey.has("answer_key") ? survey.getAsJsonObject("answer_key") : new JsonObject();
        return keys.has(uuid) ? keys.getAsJsonArray(uuid) : new JsonArray();
    }

    /** The questions that take answers: each question, or each row of a grid. */
    private static List<JsonObject> leafQuestions(JsonObject survey) {
        List<JsonObject> leaves = new ArrayList<>();
        for (JsonElement element : survey.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            if (question.has("questions")) {
                for (JsonElement row : question.getAsJsonArray("questions")) {
                    leaves.add(row.getAsJsonObject());
                }
            } else {
                leaves.add(question);
            }
        }
        return leaves;
    }

    private synchronized MockResponse createAlbum(RecordedRequest request) {
        JsonObject album = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        int id = nextId++;
        album.addProperty("id", id);
        albums.put(id, new LinkedHashMap<>());
        return json(201, album);
    }

    /** Reserves a media id in the album, and signs a form that lets the file be posted for it. */
    private synchronized MockResponse presign(RecordedRequest request) {
        JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        int album = body.get("album").getAsInt();
        if (!albums.containsKey(album)) {
            return new MockResponse().setResponseCode(404);
        }
        int mediaId = nextId++;
        String key = "albums/" + album + "/" + mediaId;
        String policy = Base64.getEncoder().encodeToString(("{\"key\":\"" + key + "\"}").getBytes(StandardCharsets.UTF_8));
        JsonObject fields = new JsonObject();
        fields.addProperty("key", key);
        fields.addProperty("AWSAccessKeyId", "stand-in");
        fields.addProperty("policy", policy);
        fields.addProperty("signature", sign(policy));
        JsonObject presigned = new JsonObject();
        presigned.addProperty("url", request.getRequestUrl().resolve("/survey-uploads/").toString());
        presigned.add("fields", fields);
        JsonObject response = new JsonObject();
        response.addProperty("id", mediaId);
        response.add("presigned_url", presigned);
        return json(200, response);
    }

    /** The S3-style form post: the signed fields, then the file. Stores the file as the key's media. */
    private synchronized MockResponse upload(RecordedRequest request) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String contentType = request.getHeader("Content-Type");
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        if (boundary == null) {
            return new MockResponse().setResponseCode(400);
        }
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileNames.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            }
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        String key = string(parts.get("key"));
        String policy = string(parts.get("policy"));
        if (key == null || policy == null || !sign(policy).equals(string(parts.get("signature")))
                || !new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8).contains("\"" + key + "\"")
                || !parts.containsKey("file")) {
            return new MockResponse().setResponseCode(403);
        }
        String[] path = key.split("/");
        int album = Integer.parseInt(path[1]);
        int mediaId = Integer.parseInt(path[2]);
        JsonObject media = new JsonObject();
        media.addProperty("id", mediaId);
        media.addProperty("url", request.getRequestUrl().resolve("/media/" + mediaId + "/" + fileNames.get("file")).toString());
        albums.computeIfAbsent(album, a -> new LinkedHashMap<>()).put(mediaId, media);
        files.put(mediaId, parts.get("file"));
        return new MockResponse().setResponseCode(204);
    }

    private synchronized MockResponse deleteMedia(int mediaId) {
        for (Map<Integer, JsonObject> album : albums.values()) {
            if (album.remove(mediaId) != null) {
                files.remove(mediaId);
                return new MockResponse().setResponseCode(204);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static String sign(String policy) {
        try {
            // The signature is a Base64 SHA-256 digest of a fixed secret followed by the policy,
            // and the policy holds only the key. S3 instead signs the policy with an HMAC and
            // expects it to carry an expiration and conditions.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((SECRET + policy).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static String key(int surveyId, String contentType, int objectId) {
        return surveyId + "/" + contentType + "/" + objectId;
    }

    private static int id(String text) {
        return Integer.parseInt(text);
    }

    private static int intParameter(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
