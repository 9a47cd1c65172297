/*
 * Keeps three things per guide id: the registered listeners, the newer version known to exist and
 * the time of the last successful check. checkForUpdate either answers from that state or asks the
 * backend, and report then sends each listener onUpdateAvailable or onNoAvailableUpdate.
 * PendingUpdate calls onUpdateComplete or onUpdateError back when an install ends. The maps are
 * plain HashMaps, and Retrofit callbacks arrive on the main thread through RetrofitProvider's
 * callback executor.
 */
package com.sydato.persistence.updatemanager;

import android.os.SystemClock;

import com.sydato.persistence.guideset.GuidesApi;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.rest.rest.RetrofitProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finds out whether the backend has a newer version of a downloaded guide, and tells the guide's
 * listeners: of an update available (also at once on registering, while one is known), of none,
 * of a failed check or update, and of an update done.
 */
public class UpdateManager {

    /** How long a check's answer stands before an unforced check asks the backend again. */
    private static final long CHECK_INTERVAL_MS = 5 * 60 * 1000;

    public interface UpdateManagerListener {
        default void onUpdateAvailable(PendingUpdate pendingUpdate) {
        }

        default void onNoAvailableUpdate() {
        }

        default void onError() {
        }

        default void onUpdateComplete() {
        }
    }

    private static final UpdateManager INSTANCE = new UpdateManager();

    private final Map<Long, List<UpdateManagerListener>> listeners = new HashMap<>();
    private final Map<Long, PendingUpdate> pending = new HashMap<>();
    private final Map<Long, Long> checkedAt = new HashMap<>();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(long guideId, UpdateManagerListener listener) {
        List<UpdateManagerListener> guideListeners = listeners.get(guideId);
        if (guideListeners == null) {
            listeners.put(guideId, guideListeners = new ArrayList<>());
        }
        // A listener registered twice is stored once, but each registration made while an update
        // is pending repeats onUpdateAvailable for it.
        if (!guideListeners.contains(listener)) {
            guideListeners.add(listener);
        }
        PendingUpdate update = pending.get(guideId);
        if (update != null) {
            listener.onUpdateAvailable(update);
        }
    }

    public void unregisterListener(long guideId, UpdateManagerListener listener) {
        List<UpdateManagerListener> guideListeners = listeners.get(guideId);
        if (guideListeners != null) {
            guideListeners.remove(listener);
        }
    }

    public void checkForUpdate(Guide guide, String spaceUid) {
        checkForUpdate(guide, spaceUid, false);
    }

    /** Asks the backend for the guide's version; an unforced check may answer from the last one. */
    public void checkForUpdate(Guide guide, String spaceUid, boolean force) {
        long guideId = guide.getGuideId();
        Long last = checkedAt.get(guideId);
        // After a successful check at 1000000 ms elapsed, an unforced call at 1200000 reports the
        // known state, while one at 1400000 asks the backend again. Failed checks record no time,
        // so they are never served this way.
        if (!force && last != null && SystemClock.elapsedRealtime() - last < CHECK_INTERVAL_MS) {
            report(guideId);
            return;
        }
        RetrofitProvider.newBuilderApi(GuidesApi.class).getVersion(guide.getGuideId()).enqueue(new Callback<GuidesApi.GuideVersion>() {
            @Override
            public void onResponse(Call<GuidesApi.GuideVersion> call, Response<GuidesApi.GuideVersion> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    // An unsuccessful status or an empty body takes the failure path, so it
                    // records no check time.
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                    return;
                }
                checkedAt.put(guideId, SystemClock.elapsedRealtime());
                int version = response.body().version;
                if (version > guide.getVersion()) {
                    PendingUpdate update = pending.get(guideId);
                    // For a guide at version 3, a backend 5 creates a pending update, a later 6
                    // replaces it, a repeated 5 keeps the existing object, and a 3 or lower
                    // removes it.
                    if (update == null || update.getUpdateVersion() != version) {
                        pending.put(guideId, new PendingUpdate(guide, version));
                    }
                } else {
                    pending.remove(guideId);
                }
                report(guideId);
            }

            @Override
            public void onFailure(Call<GuidesApi.GuideVersion> call, Throwable error) {
                for (UpdateManagerListener listener : listenersOf(guideId)) {
                    listener.onError();
                }
            }
        });
    }

    private void report(long guideId) {
        PendingUpdate update = pending.get(guideId);
        for (UpdateManagerListener listener : listenersOf(guideId)) {
            if (update != null) {
                listener.onUpdateAvailable(update);
            } else {
                listener.onNoAvailableUpdate();
            }
        }
    }

    private List<UpdateManagerListener> listenersOf(long guideId) {
        List<UpdateManagerListener> guideListeners = listeners.get(guideId);
        // Callers loop over a copy, so a listener may unregister while being notified without
        // breaking the loop.
        return guideListeners == null ? new ArrayList<>() : new ArrayList<>(guideListeners);
    }

    /** The update was installed: the guide is current. */
    void onUpdateComplete(long guideId) {
        pending.remove(guideId);
        // Forgetting the check time makes the next unforced check ask the backend instead of
        // reporting the old state.
        checkedAt.remove(guideId);
        for (UpdateManagerListener listener : listenersOf(guideId)) {
            listener.onUpdateComplete();
        }
    }

    /**
     * Leaves the pending update in place, so it can be launched again later.
     */
    void onUpdateError(long guideId) {
        for (UpdateManagerListener listener : listenersOf(guideId)) {
            listener.onError();
        }
    }
}
