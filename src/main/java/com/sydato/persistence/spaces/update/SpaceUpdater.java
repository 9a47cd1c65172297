/*
 * Fetches one space from the backend through SpacesApi and stores it in SpacesManager only when
 * its version beats the stored one. checkForUpdate returns at once. The outcome reaches the
 * Listener later, from the Retrofit callback, either as complete (with the fetched space and
 * whether it was stored) or as an error.
 */
package com.sydato.persistence.spaces.update;

import com.sydato.common.presenter_utils.DebugLogger;
import com.sydato.persistence.Space;
import com.sydato.persistence.spaces.SpacesManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the backend for a space's current data and keeps it when its version is newer. */
public class SpaceUpdater {

    public interface Listener {
        /** The space is up to date; updated is true when newer data was kept. */
        void onSpaceUpdateComplete(Space space, boolean updated);

        default void onSpaceUpdateError() {
        }
    }

    private final SpacesApi api;
    private final Listener listener;
    private final DebugLogger logger;

    public SpaceUpdater(SpacesApi api, Listener listener, DebugLogger logger) {
        this.api = api;
        this.listener = listener;
        this.logger = logger;
    }

    public void checkForUpdate(Space space) {
        api.getSpace(space.getUid()).enqueue(new Callback<Space>() {
            @Override
            public void onResponse(Call<Space> call, Response<Space> response) {
                Space latest = response.body();
                // A non-2xx status or an empty body is treated as an error and logged with its
                // status code.
                if (!response.isSuccessful() || latest == null) {
                    logger.log("space " + space.getUid() + ": HTTP " + response.code());
                    listener.onSpaceUpdateError();
                    return;
                }
                Space known = SpacesManager.get().getSpace(space.getUid());
                // A space not yet stored counts as newer, but an equal version does not. With
                // version 4 stored, a fetched 4 leaves storage alone and reports false, while a
                // fetched 5 is put and reports true.
                boolean updated = known == null || latest.getVersion() > known.getVersion();
                if (updated) {
                    SpacesManager.get().putSpace(latest);
                }
                listener.onSpaceUpdateComplete(latest, updated);
            }

            @Override
            public void onFailure(Call<Space> call, Throwable error) {
                logger.log("space " + space.getUid(), error);
                listener.onSpaceUpdateError();
            }
        });
    }
}
