/*
 * Runs one guide's download and install on a background thread, then hands the result back to
 * UpdateManager on the main thread, which tells the guide's listeners.
 */
package com.sydato.persistence.updatemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.GuidesApi;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.rest.rest.RetrofitProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** A newer version of a downloaded guide, waiting on the backend. */
public class PendingUpdate {

    /**
     * Shared by all instances, so downloads of different guides run one after another, never at
     * once.
     */
    private static final ExecutorService UPDATES = Executors.newSingleThreadExecutor();

    private final Guide guide;
    private final int version;
    private boolean launched;

    PendingUpdate(Guide guide, int version) {
        this.guide = guide;
        this.version = version;
    }

    public Integer getUpdateVersion() {
        return version;
    }

    /**
     * Downloads the newer guide and installs it, away from the main thread; the guide's listeners
     * hear of the end (onUpdateComplete or onError). The alarm receiver is the one that shows the
     * guide's event alerts. Returns false when the update could not start.
     */
    public synchronized boolean launchBackgroundUpdate(Context context, Class<?> alarmReceiver) {
        // While a run is in flight, a second call starts nothing and still returns true.
        if (launched) {
            return true;
        }
        launched = true;
        Handler main = new Handler(Looper.getMainLooper());
        // Built on the calling thread; the call itself runs synchronously inside the executor.
        GuidesApi api = RetrofitProvider.newBuilderApi(GuidesApi.class);
        long guideId = guide.getGuideId();
        UPDATES.execute(() -> {
            boolean done;
            try {
                Response<ResponseBody> response = api.download(guide.getGuideId()).execute();
                done = response.isSuccessful() && response.body() != null;
                if (done) {
                    // The whole body is read into a string before install. Any exception on the
                    // way, from the network, the reading or the install, ends as failure.
                    GuideSet.get().install(response.body().string());
                }
            } catch (Exception e) {
                done = false;
            }
            boolean success = done;
            main.post(() -> {
                synchronized (PendingUpdate.this) {
                    // Cleared on the main thread once the outcome is known, so a failed update can
                    // be launched again.
                    launched = false;
                }
                if (success) {
                    UpdateManager.getInstance().onUpdateComplete(guideId);
                } else {
                    UpdateManager.getInstance().onUpdateError(guideId);
                }
            });
        });
        return true;
    }
}
