/*
 * Turns raw text events from a search field into listener callbacks. onTextChanged always reports
 * the length first. It then either tells listeners the field is cleared or, at minCharacters or
 * more, schedules onQueryChanged on the main looper after debounceMillis. Each new event cancels
 * any query still pending, so only the last text of a burst arrives. onSubmit and onBack also drop
 * the pending query, and listener lists only ever grow.
 */
package com.sydato.ui.component.search;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The logic of a search field: tells its listeners of focus, length changes, cleared text and
 * queries, a query only once it has the minimum number of characters and the typing has paused
 * for the debounce time.
 */
public class SearchViewPresenter {

    public interface SearchListener {
        void onBack();

        void onClear();

        void onQueryChanged(String newQuery);

        void onQuerySubmitted(String newQuery);
    }

    public interface QueryLengthListener {
        void onQueryLengthChanged(int length);
    }

    public interface SearchFocusListener {
        void onSearchFocused();
    }

    private final List<SearchListener> searchListeners = new ArrayList<>();
    private final List<QueryLengthListener> lengthListeners = new ArrayList<>();
    private final List<SearchFocusListener> focusListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so a debounced query runs on the UI thread whatever thread called
     * onTextChanged.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the query waiting on the handler, or null. The runnable clears it when it runs, so
     * cancelPending never targets a callback that has already run.
     */
    private Runnable pendingQuery;
    private long debounceMillis;
    private int minCharacters;

    public void addSearchListener(SearchListener listener) {
        searchListeners.add(listener);
    }

    public void addQueryLengthListener(QueryLengthListener listener) {
        lengthListeners.add(listener);
    }

    public void addSearchFocusListener(SearchFocusListener listener) {
        focusListeners.add(listener);
    }

    public long getDebounceMillis() {
        return debounceMillis;
    }

    public void setDebounceMillis(long debounceMillis) {
        this.debounceMillis = debounceMillis;
    }

    public int getMinCharacters() {
        return minCharacters;
    }

    public void setMinCharacters(int minCharacters) {
        this.minCharacters = minCharacters;
    }

    public void onTextChanged(final String text) {
        for (QueryLengthListener listener : lengthListeners) {
            listener.onQueryLengthChanged(text.length());
        }
        // Cancelled before the branch, so text that becomes empty or too short also drops a query
        // still waiting.
        cancelPending();
        if (text.isEmpty()) {
            for (SearchListener listener : searchListeners) {
                listener.onClear();
            }
        } else if (text.length() >= minCharacters) {
            pendingQuery = () -> {
                pendingQuery = null;
                for (SearchListener listener : searchListeners) {
                    listener.onQueryChanged(text);
                }
            };
            // A zero or negative debounce skips the handler and runs the query at once on the
            // caller's thread.
            if (debounceMillis > 0) {
                handler.postDelayed(pendingQuery, debounceMillis);
            } else {
                pendingQuery.run();
            }
        }
    }

    public void onSubmit(String text) {
        cancelPending();
        // A submit shorter than the minimum is dropped without notice. With minCharacters 0, even
        // empty text is submitted.
        if (text.length() >= minCharacters) {
            for (SearchListener listener : searchListeners) {
                listener.onQuerySubmitted(text);
            }
        }
    }

    public void onFocused() {
        for (SearchFocusListener listener : focusListeners) {
            listener.onSearchFocused();
        }
    }

    public void onBack() {
        cancelPending();
        for (SearchListener listener : searchListeners) {
            listener.onBack();
        }
    }

    public void cancelPending() {
        if (pendingQuery != null) {
            handler.removeCallbacks(pendingQuery);
            pendingQuery = null;
        }
    }
}
