/*
 * Adapts an Interest to FilterItem by forwarding each call to the wrapped interest.
 */
package com.sydato.ui.component.filter;

import com.sydato.models.Interest;

/** Filters attendees by one of their interests; two are the same filter when their ids are. */
public class InterestFilterItem implements FilterItem {

    private final Interest interest;

    public InterestFilterItem(Interest interest) {
        this.interest = interest;
    }

    @Override
    public long getId() {
        return interest.getId();
    }

    @Override
    public String getTitle() {
        return interest.getName();
    }

    @Override
    public String getColorHexValue() {
        return interest.getColor();
    }

    @Override
    public boolean equals(Object other) {
        // Only the id is compared, so items wrapping interests with the same id but different
        // names are equal. hashCode hashes the same id, which keeps the pair consistent for sets
        // and maps.
        return other instanceof InterestFilterItem && ((InterestFilterItem) other).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }
}
