package com.sydato.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * The backend's queue of deferred guide downloads (stand-in, part of {@link BackendServer}): the
 * guides that the main app fetches when it first starts.
 */
public class DeferredDownloadBackend {

    /** One queued download. */
    public static final class Download {
        public final String guideUid;
        public final String spaceUid;

        Download(String guideUid, String spaceUid) {
            this.guideUid = guideUid;
            this.spaceUid = spaceUid;
        }
    }

    private final List<Download> queue = new ArrayList<>();

    static DeferredDownloadBackend register(BackendServer server) {
        DeferredDownloadBackend backend = new DeferredDownloadBackend();
        server.route("POST", "/api/deferred-downloads/", (request, path) -> {
            JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
            if (!body.has("space_uid")) {
                return new MockResponse().setResponseCode(400);
            }
            String guideUid = body.has("guide_uid") && !body.get("guide_uid").isJsonNull()
                    ? body.get("guide_uid").getAsString() : null;
            synchronized (backend) {
                backend.queue.add(new Download(guideUid, body.get("space_uid").getAsString()));
            }
            return new MockResponse().setResponseCode(201);
        });
        return backend;
    }

    /** The downloads queued so far, oldest first. */
    public synchronized List<Download> queued() {
        return new ArrayList<>(queue);
    }
}
