/*
 * Holds one page as loaded: count, the link to the next page, and this page's items, all
 * read-only.
 */
package com.sydato.models;

import java.util.List;

/** One page of a list the backend sends in pages; {@code next} is null on the last page. */
public class PaginatedResponse<T> {

    private int count;
    private String next;
    private List<T> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<T> getResults() {
        return results;
    }
}
