package com.sydato.models;

import java.util.List;

/** One page of a list the server serves in pages. */
public class PaginatedResponse<T> {
    private List<T> results;
    private String next;

    public List<T> getResults() {
        return results;
    }

    /** The address of the next page, or null on the last. */
    public String getNext() {
        return next;
    }
}
