/*
 * Runs one fetch of interests off the main thread and delivers the result on it. doInBackground
 * queries the API for the current guide, and onPostExecute passes the list to the Listener given
 * at construction. Every failure path becomes a new empty list, so the listener never receives
 * null and cannot tell a failure from a guide with no interests. The failure paths are: no guide,
 * an unsuccessful response, a null body, or an IOException.
 */
package com.sydato.attendees.interest;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.attendees.NetworkingApi;
import com.sydato.models.Interest;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Loads the current guide's attendee interests from the server and hands them to the listener on
 * the main thread; an empty list when they can't be loaded.
 */
public class InterestHelper extends AsyncTask<Void, Void, List<Interest>> {
    private final Listener listener;

    public InterestHelper(Context context, Listener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Interest> doInBackground(Void... voids) {
        if (GlobalsUtil.GUIDE == null) {
            return new ArrayList<>();
        }
        try {
            // execute() blocks until the response arrives; that is allowed here only because
            // doInBackground runs on a worker thread.
            Response<List<Interest>> response = RetrofitProvider.newBuilderApi(NetworkingApi.class)
                    .getInterests(GlobalsUtil.GUIDE.getProductIdentifier()).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (IOException ignored) {
        }
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<Interest> interests) {
        listener.onInterestDataFetched(interests);
    }
}
