package com.sydato.persistence.guideset.guide;

/** A guide the user has on the device. */
public class Guide {

    private int guideId;

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }
}
