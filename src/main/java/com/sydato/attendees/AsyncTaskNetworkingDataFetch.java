/*
 * doInBackground runs the whole fetch with blocking Retrofit calls, and onPostExecute hands the
 * result to the listener. Attendees come first through fetchAttendees, which merges pages of
 * changes into a per-product AttendeeCache. Connections, invitations and suggested connections are
 * read only for a logged-in user, and then setConnectionStatuses marks each attendee and suggested
 * user. An IOException or a failed attendee page yields null; a failed connection or invitation
 * call yields an empty list instead.
 */
package com.sydato.attendees;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.attendees.suggestedconnections.SuggestedConnection;
import com.sydato.models.Attendee;
import com.sydato.models.Connection;
import com.sydato.models.Invitation;
import com.sydato.models.PaginatedResponse;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads a guide's attendees, and for a signed-in user their connections, invitations and suggested
 * connections, then hands them to the listener on the main thread (null when the attendees can't
 * be loaded). Attendees are kept per guide between fetches: a fetch that isn't forced asks only
 * for the attendees changed since the last one. Each attendee's connection status is worked out
 * from the connections and invitations.
 */
public class AsyncTaskNetworkingDataFetch extends AsyncTask<Void, Void, AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult> {

    /**
     * Shared by all tasks and keyed by product identifier. The map is guarded by its own lock, and
     * each cache's contents by the cache itself.
     */
    private static final Map<String, AttendeeCache> ATTENDEE_CACHES = new HashMap<>();

    private final boolean forceReload;
    private final Guide guide;
    private final Listener listener;

    public AsyncTaskNetworkingDataFetch(Context context, boolean forceReload, Guide guide, Listener listener) {
        this.forceReload = forceReload;
        this.guide = guide;
        this.listener = listener;
    }

    @Override
    protected NetworkingDataFetchResult doInBackground(Void... voids) {
        // With no guide nothing is fetched, and the listener still receives null.
        if (guide == null) {
            return null;
        }
        NetworkingApi api = RetrofitProvider.newBuilderApi(NetworkingApi.class);
        String productIdentifier = guide.getProductIdentifier();
        try {
            // Null here means an attendee page failed, and nothing else is fetched.
            List<Attendee> attendees = fetchAttendees(api, productIdentifier);
            if (attendees == null) {
                return null;
            }
            NetworkingDataFetchResult result = new NetworkingDataFetchResult(attendees);
            if (BaseSessionState.getInstance().isUserLoggedIn()) {
                result.connections = body(api.getConnections());
                result.invitations = body(api.getInvitations());
                // Suggested connections follow every next link; if a page fails, the list stays
                // empty and the fetch still succeeds.
                List<SuggestedConnection> suggestedConnections = fetchAll(
                        api.getSuggestedConnections(productIdentifier), api::getMoreSuggestedConnections);
                if (suggestedConnections != null) {
                    result.suggestedConnections = suggestedConnections;
                }
            }
            // Runs even when no user is logged in; with no current user every attendee ends up
            // NONE.
            setConnectionStatuses(result);

            User currentUser = GlobalsUtil.CURRENT_USER;
            boolean visible = false;
            // Every attendee is checked; visible ends true when any of them has the current user's
            // id.
            for (Attendee attendee : attendees) {
                visible |= currentUser != null && attendee.getId() == currentUser.getId();
            }
            // Stored under the global guide id, narrowed to int, after every completed fetch, so a
            // user missing from the list is marked not visible.
            CurrentUserPublicVisibilityEvents.getInstance().setPubliclyVisible((int) GlobalsUtil.GUIDE_ID, visible);
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(NetworkingDataFetchResult result) {
        // Called for a null result as well, so the listener must handle null.
        listener.onAllNetworkingDataFetched(result);
    }

    private List<Attendee> fetchAttendees(NetworkingApi api, String productIdentifier) throws IOException {
        AttendeeCache cache;
        // Lookup and replacement share the map's lock, so two tasks for one product use a single
        // cache; a forced reload swaps in a fresh, empty cache with no lastFetched time.
        synchronized (ATTENDEE_CACHES) {
            cache = ATTENDEE_CACHES.get(productIdentifier);
            if (cache == null || forceReload) {
                cache = new AttendeeCache();
                ATTENDEE_CACHES.put(productIdentifier, cache);
            }
        }
        // The cache's lock is held through the network calls, so a second fetch for the same
        // product waits rather than merging into it at the same time.
        synchronized (cache) {
            // The time, in seconds, is taken before the request, so anything changed while the
            // pages load is asked for again on the next fetch.
            long fetchedAt = System.currentTimeMillis() / 1000;
            List<Attendee> changed = fetchAll(api.getAttendees(productIdentifier, cache.lastFetched),
                    api::getMoreAttendees);
            // On a failed page the cache is left as it was, lastFetched included, so the next
            // fetch asks for the same changes again.
            if (changed == null) {
                return null;
            }
            // Changed attendees replace entries with the same id; the LinkedHashMap keeps the
            // order in which ids were first seen.
            for (Attendee attendee : changed) {
                cache.attendees.put(attendee.getId(), attendee);
            }
            cache.lastFetched = fetchedAt;
            // A copy of the list is returned, but the Attendee objects are the cached ones, so the
            // statuses set below also show through getCachedAttendee.
            return new ArrayList<>(cache.attendees.values());
        }
    }

    /**
     * Builds three maps keyed by the other user's id and gives each attendee and suggested user a
     * status. A connection wins over invitations, and an outbound invitation over an inbound one.
     * Example: with a connection to user 7 and an inbound invitation from 7, user 7 gets ACTIVE,
     * the connection's id and the inbound invitation's id.
     */
    private static void setConnectionStatuses(NetworkingDataFetchResult result) {
        User currentUser = GlobalsUtil.CURRENT_USER;
        Map<Integer, Connection> connected = new HashMap<>();
        Map<Integer, Invitation> outbound = new HashMap<>();
        Map<Integer, Invitation> inbound = new HashMap<>();
        if (currentUser != null) {
            for (Connection connection : result.connections) {
                connected.put(connection.getUser(), connection);
            }
            for (Invitation invitation : result.invitations) {
                // Invitations neither sent nor received by the current user are ignored.
                if (invitation.getSender() == currentUser.getId()) {
                    outbound.put(invitation.getRecipient(), invitation);
                } else if (invitation.getRecipient() == currentUser.getId()) {
                    inbound.put(invitation.getSender(), invitation);
                }
            }
        }
        List<Attendee> users = new ArrayList<>(result.attendees);
        // Suggested users get statuses too, though they are not added to the result's attendees.
        for (SuggestedConnection suggestedConnection : result.suggestedConnections) {
            users.add(suggestedConnection.getUser());
        }
        for (Attendee attendee : users) {
            Connection connection = connected.get(attendee.getId());
            Invitation invitation = outbound.containsKey(attendee.getId())
                    ? outbound.get(attendee.getId()) : inbound.get(attendee.getId());
            // Both ids are set to null when absent, which clears values left on cached attendees
            // by an earlier fetch.
            attendee.setConnectionId(connection != null ? connection.getId() : null);
            attendee.setInvitationId(invitation != null ? invitation.getId() : null);
            if (connection != null) {
                attendee.setConnectionStatus(Attendee.ConnectionStatus.ACTIVE);
            } else if (outbound.containsKey(attendee.getId())) {
                attendee.setConnectionStatus(Attendee.ConnectionStatus.OUTBOUND);
            } else if (inbound.containsKey(attendee.getId())) {
                attendee.setConnectionStatus(Attendee.ConnectionStatus.INBOUND);
            } else {
                attendee.setConnectionStatus(Attendee.ConnectionStatus.NONE);
            }
        }
    }

    /**
     * Runs the call synchronously; an unsuccessful status or an empty body gives an empty list,
     * and only an IOException propagates.
     */
    private static <T> List<T> body(Call<List<T>> call) throws IOException {
        Response<List<T>> response = call.execute();
        return response.isSuccessful() && response.body() != null ? response.body() : new ArrayList<>();
    }

    /**
     * Every page of a paginated list, following its next links; null when a page fails.
     */
    private static <T> List<T> fetchAll(Call<PaginatedResponse<T>> call, NextPage<T> nextPage) throws IOException {
        List<T> all = new ArrayList<>();
        // Each next link becomes the following call through nextPage, and a null next ends the
        // loop. Example: pages of 50, 50 and 10 results give 110 items.
        while (call != null) {
            Response<PaginatedResponse<T>> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // A page without results adds nothing but doesn't stop the paging.
            if (response.body().getResults() != null) {
                all.addAll(response.body().getResults());
            }
            String next = response.body().getNext();
            call = next != null ? nextPage.get(next) : null;
        }
        return all;
    }

    /** The guide's attendee with this id as last fetched, or null when none was fetched. */
    public static Attendee getCachedAttendee(String productIdentifier, int id) {
        AttendeeCache cache;
        synchronized (ATTENDEE_CACHES) {
            cache = ATTENDEE_CACHES.get(productIdentifier);
        }
        if (cache == null) {
            return null;
        }
        synchronized (cache) {
            return cache.attendees.get(id);
        }
    }

    private interface NextPage<T> {
        Call<PaginatedResponse<T>> get(String url);
    }

    /**
     * lastFetched stays null until a fetch completes, and is counted in seconds since the epoch.
     */
    private static class AttendeeCache {
        final Map<Integer, Attendee> attendees = new LinkedHashMap<>();
        Long lastFetched;
    }

    public interface Listener {
        void onAllNetworkingDataFetched(NetworkingDataFetchResult result);
    }

    /**
     * All lists but the attendees start empty, so readers never get null from them, even when no
     * user is logged in.
     */
    public static class NetworkingDataFetchResult {
        private final List<Attendee> attendees;
        private List<Connection> connections = new ArrayList<>();
        private List<Invitation> invitations = new ArrayList<>();
        private List<SuggestedConnection> suggestedConnections = new ArrayList<>();

        NetworkingDataFetchResult(List<Attendee> attendees) {
            this.attendees = attendees;
        }

        public List<Attendee> getAttendees() {
            return attendees;
        }

        public List<Connection> getConnections() {
            return connections;
        }

        public List<Invitation> getInvitations() {
            return invitations;
        }

        public List<SuggestedConnection> getSuggestedConnections() {
            return suggestedConnections;
        }
    }
}
