/*
 * Builds a plain-text send intent from a Shareable and starts it through the system chooser from
 * the given activity.
 */
package com.sydato.module_common;

import android.app.Activity;
import android.content.Intent;

/** Offers something to share to the apps that take text (the system's share sheet). */
public class Sharer {

    /** What is shared: a subject and a text. */
    public interface Shareable {
        String getSubject();

        String getText();
    }

    private final Activity activity;

    public Sharer(Activity activity) {
        this.activity = activity;
    }

    public void share(Shareable shareable) {
        // The subject goes both into EXTRA_SUBJECT and into the chooser title below.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareable.getSubject())
                .putExtra(Intent.EXTRA_TEXT, shareable.getText());
        // createChooser shows the picker every time, even when the user has set a default app for
        // sending text.
        activity.startActivity(Intent.createChooser(send, shareable.getSubject()));
    }
}
