package com.sydato.persistence.guideset.guide;

import android.content.Context;

import com.sydato.persistence.home.HomeGuide;

import java.io.File;

/**
 * A guide downloaded on this device: the details it was listed with, and its content, which the
 * download keeps as the backend sent it in {@link #getContentFile(Context)}.
 */
public class Guide {

    private final HomeGuide details;

    public Guide(HomeGuide details) {
        this.details = details;
    }

    public HomeGuide getDetails() {
        return details;
    }

    public int getId() {
        return details.id;
    }

    public int getGuideId() {
        return details.id;
    }

    public String getName() {
        return details.name;
    }

    public String getProductIdentifier() {
        return details.productIdentifier;
    }

    public int getVersion() {
        return details.version;
    }

    /** The folder of the guide's files. */
    public File getDirectory(Context context) {
        return new File(new File(context.getFilesDir(), "guides"), details.productIdentifier);
    }

    /** The guide's content (its sessions, locations, tracks, attendees, menu) as JSON. */
    public File getContentFile(Context context) {
        return new File(getDirectory(context), "guide.json");
    }
}
