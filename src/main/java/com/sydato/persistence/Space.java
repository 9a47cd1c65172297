/*
 * Holds a space's data: numeric id, uid, name, content version, theme colours and two settings.
 * Only uid and name can be passed to a constructor. The no-argument constructor leaves every field
 * at its default: 0, false or null.
 */
package com.sydato.persistence;

import com.sydato.ui.theme.AppTheme;

import java.util.Map;

/** A space: a branded collection of guides with its own theme. */
public class Space {

    private int id;
    private String uid;
    private String name;
    private int version;
    private Map<String, String> theme;
    private boolean gatedSso;
    /**
     * Boxed, so null ("not said") stays distinct from false. Callers must handle null before
     * unboxing.
     */
    private Boolean showGuidebookId;

    public Space() {
    }

    public Space(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /** The space's content version; an update of the space brings a higher one. */
    public int getVersion() {
        return version;
    }

    public AppTheme getTheme() {
        // The theme is rebuilt from the colour map on every call rather than kept.
        return AppTheme.fromColors(theme);
    }

    /** A gated SSO space shows its guides only to people signed in. */
    public boolean isGatedSsoSpace() {
        // False unless a value was set.
        return gatedSso;
    }

    /** Whether the attendee's badge code is offered; null when the space does not say. */
    public Boolean getShowGuidebookId() {
        return showGuidebookId;
    }
}
