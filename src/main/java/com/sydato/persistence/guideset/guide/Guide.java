/*
 * Gson fills a Guide from a guide's JSON document, with field names matching the document's keys.
 * The getters add defaults and link the guide to its database by id and to its file bundle by
 * product identifier. getSummary never returns null, so callers may chain into the summary even
 * when the document has none.
 */
package com.sydato.persistence.guideset.guide;

import android.content.Context;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.models.ImageSet;
import com.sydato.persistence.GuideBundle;
import com.sydato.persistence.GuideBundleFactory;

import java.util.List;

/**
 * A downloaded guide: what its document says of it (see {@link com.sydato.persistence.guideset.GuideSet}),
 * with its database and its bundle of files.
 */
public class Guide {

    /**
     * getId and getGuideId both return this value.
     */
    private int id;
    private String productIdentifier;
    private String name;
    private int version;
    private GuideSummary summary;
    private List<String> spaces;

    public int getId() {
        return id;
    }

    public int getGuideId() {
        return id;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    /** The guide's short name, which its web pages go by. */
    public String getShortName() {
        return getSummary().getShortName();
    }

    public String getName() {
        return name;
    }

    /** The guide's content version; an update brings a higher one. */
    public int getVersion() {
        return version;
    }

    public GuideSummary getSummary() {
        // Creates and keeps an empty summary on the first call when the document had none, so
        // callers see null summary fields instead of an exception.
        return summary == null ? summary = new GuideSummary() : summary;
    }

    /** The uids of the spaces the guide belongs to. */
    public List<String> getSpaces() {
        return spaces;
    }

    /** The guide's own icon, from its bundle; empty when the guide has none. */
    public ImageSet getIconRaw() {
        String path = getSummary().getIconPath();
        // With no icon path, the ImageSet is built around null.
        return new ImageSet(path == null ? null : getBundle().getFile(path));
    }

    /** The icon to show for the guide: none of its own, so the app's default one. */
    public ImageSet getIcon() {
        return new ImageSet(null);
    }

    public GuideDatabase getDatabase(Context context) {
        // Goes through GuideDatabase's cache, so repeated calls share one open database.
        return GuideDatabase.get(context, id);
    }

    public GuideBundle getBundle() {
        // Uses the application instance, whatever context the caller holds.
        return GuideBundleFactory.get(productIdentifier, BaseGuidebookApplication.INSTANCE);
    }
}
