/*
 * Shows a user as a circle: a coloured oval background clips its children, an initials label sits
 * centred, and an image on top receives the picture from Picasso. Every setter goes through
 * setName first, which clears the image and any pending load so the initials show until a new
 * picture arrives.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sydato.models.User;
import com.sydato.models.scanning.ScanAttendeeUser;
import com.sydato.models.util.UserUtil;

/** A user's round avatar: their picture, or their initials while there is none. */
public class CircularUserImageView extends FrameLayout {

    private final ImageView image;
    private final TextView initials;

    public CircularUserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF607D8B);
        setBackground(circle);
        // Outlining with the oval background and clipping to it makes both children round.
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        setClipToOutline(true);
        initials = new TextView(context);
        initials.setTextColor(Color.WHITE);
        initials.setTypeface(Typeface.DEFAULT_BOLD);
        addView(initials, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added after the label, so a loaded picture covers the initials.
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the initials of {@code name}. */
    public void setName(String name) {
        // Cancelling stops a slow load for an earlier user from landing after the view is reused.
        Picasso.with(getContext()).cancelRequest(image);
        image.setImageDrawable(null);
        StringBuilder letters = new StringBuilder();
        for (String word : (name == null ? "" : name).trim().split("\\s+")) {
            // Takes the first letter of at most two words, so "mary ann lee" gives "MA". A null or
            // blank name gives no letters.
            if (!word.isEmpty() && letters.length() < 2) {
                letters.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
            }
        }
        initials.setText(letters);
        setContentDescription(name);
    }

    /** Shows the user's picture, or their initials. */
    public void setUser(User user) {
        setUrl(user.getAvatar(), user.getName(getContext()));
    }

    /** Shows a scanned attendee's picture, or their initials. */
    public void setScanAttendeeUser(ScanAttendeeUser user) {
        setUrl(user.getAvatar(), UserUtil.getName(user.getFirstName(), user.getLastName()));
    }

    /** Shows the picture at {@code url}, over the initials of {@code name} until it loads. */
    public void setUrl(String url, String name) {
        setName(name);
        // Without a url, only the initials remain.
        if (url != null && !url.isEmpty()) {
            Picasso.with(getContext()).load(url).fit().centerCrop().into(image);
        }
    }
}
