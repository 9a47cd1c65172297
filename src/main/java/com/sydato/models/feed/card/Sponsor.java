/*
 * Holds one sponsor card, read-only. As a Posting it also has likes and comments, and NaturalKey
 * files it under SPONSOR.
 */
package com.sydato.models.feed.card;

/** A sponsor's card: its name and logo, a picture with a title, and the address it links to. */
public class Sponsor extends Posting {
    private String name;
    private String logoUrl;
    private String title;
    private String imageUrl;
    private String url;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
