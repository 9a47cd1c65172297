/*
 * Adapts a GuideTrack to FilterItem by forwarding the id, name and colour from the wrapped track
 * on every call. It defines no equals, so two items are equal only if they are the same object.
 */
package com.sydato.ui.component.filter;

import com.sydato.persistence.guide.GuideTrack;

/** A schedule track as a filter. */
public class GuideTrackFilterItem implements FilterItem {

    private final GuideTrack track;

    public GuideTrackFilterItem(GuideTrack track) {
        this.track = track;
    }

    @Override
    public long getId() {
        return track.getId();
    }

    @Override
    public String getTitle() {
        return track.getName();
    }

    @Override
    public String getColorHexValue() {
        return track.getColor();
    }
}
