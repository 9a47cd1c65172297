/*
 * Holds one menu entry as stored by GuideMenuItemDao, which reads and sets its package-private
 * fields directly.
 */
package com.sydato.persistence.guide;

/** An item of a guide's menu: its name and the gb:// or web address of its content. */
public class GuideMenuItem {

    Long id;
    String name;
    String url;
    String purpose;
    int rank;

    public GuideMenuItem() {
    }

    public GuideMenuItem(Long id, String name, String url, String purpose, int rank) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.purpose = purpose;
        this.rank = rank;
    }

    public long getId() {
        // An unsaved item, with a null id, reports 0. The DAO uses getIdOrNull to tell saved items
        // from unsaved ones.
        return id == null ? 0 : id;
    }

    Long getIdOrNull() {
        return id;
    }

    /**
     * Package-private, so only code in this package assigns ids.
     */
    void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPurpose() {
        return purpose;
    }

    /** The item's place in the menu, lowest first. */
    public int getRank() {
        return rank;
    }
}
