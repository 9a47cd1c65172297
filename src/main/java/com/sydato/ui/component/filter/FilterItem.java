/*
 * Common shape of filter entries: a numeric id, a display title and an optional hex colour.
 */
package com.sydato.ui.component.filter;

/** Something a list can be filtered by, such as a schedule track. */
public interface FilterItem {

    long getId();

    String getTitle();

    /** The item's colour as "#RRGGBB", or null. */
    String getColorHexValue();
}
