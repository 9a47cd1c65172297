/*
 * Adds a title, text and scheduled send time to the id, likes and comments that Posting carries;
 * all three are read-only.
 */
package com.sydato.models.feed.card;

import java.util.Date;

/** A post of the guide's organizers. */
public class AdminPost extends Posting {
    private String title;
    private String text;
    private Date scheduledSendTime;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getScheduledSendTime() {
        return scheduledSendTime;
    }
}
