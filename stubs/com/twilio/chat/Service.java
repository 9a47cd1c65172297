package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Part of the stand-in for the Twilio Programmable Chat SDK: the connection to the chat service
 * that issued the access token (the token carries the service's address and the user's
 * identity). Calls run in order on one worker thread; results go back to the caller's looper, or
 * run on the worker when the caller has none.
 */
final class Service {

    interface Work<T> {
        T run() throws IOException, JSONException, ServiceError;
    }

    static final class ServiceError extends Exception {
        final ErrorInfo info;

        ServiceError(ErrorInfo info) {
            super(info.toString());
            this.info = info;
        }
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    final String url;
    final String identity;
    private final String token;
    private final OkHttpClient http = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chat-service");
        thread.setDaemon(true);
        return thread;
    });
    volatile boolean shutDown;

    Service(String token) throws JSONException {
        // This stub reads the token as URL-safe base64 JSON that carries the service url and
        // identity. Twilio access tokens, by contrast, are signed JWTs that Twilio checks.
        JSONObject grant = new JSONObject(new String(Base64.decode(token, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8));
        this.token = token;
        this.url = grant.getString("url");
        this.identity = grant.getString("identity");
    }

    <T> void call(Work<T> work, CallbackListener<T> listener) {
        Handler handler = callerHandler();
        worker.execute(() -> {
            try {
                T result = work.run();
                if (listener != null) {
                    deliver(handler, () -> listener.onSuccess(result));
                }
            } catch (ServiceError e) {
                if (listener != null) {
                    deliver(handler, () -> listener.onError(e.info));
                }
            } catch (IOException | JSONException | RuntimeException e) {
                if (listener != null) {
                    deliver(handler, () -> listener.onError(new ErrorInfo(0, String.valueOf(e.getMessage()))));
                }
            }
        });
    }

    static Handler callerHandler() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : new Handler(looper);
    }

    static void deliver(Handler handler, Runnable runnable) {
        if (handler == null) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    JSONObject get(String path) throws IOException, JSONException, ServiceError {
        return send(new Request.Builder().url(url + path).get());
    }

    JSONObject post(String path, JSONObject body) throws IOException, JSONException, ServiceError {
        return send(new Request.Builder().url(url + path).post(RequestBody.create(JSON, body.toString())));
    }

    JSONObject post(String path, RequestBody body) throws IOException, JSONException, ServiceError {
        return send(new Request.Builder().url(url + path).post(body));
    }

    byte[] download(String path) throws IOException, ServiceError {
        try (Response response = http.newCall(new Request.Builder().url(url + path)
                .header("X-Twilio-Token", token).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ServiceError(new ErrorInfo(response.code(), response.message()));
            }
            return response.body().bytes();
        }
    }

    private JSONObject send(Request.Builder request) throws IOException, JSONException, ServiceError {
        try (Response response = http.newCall(request.header("X-Twilio-Token", token).build()).execute()) {
            String text = response.body().string();
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (!response.isSuccessful()) {
                throw new ServiceError(new ErrorInfo(json.optInt("code", response.code()), json.optString("message")));
            }
            return json;
        }
    }

    void shutdown() {
        shutDown = true;
        worker.shutdownNow();
    }
}
