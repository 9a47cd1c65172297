/*
 * Inflates a fixed layout into a vertical LinearLayout and fills its title, subtitle and two
 * buttons from the styled attributes at construction. Every text goes through setText, which hides
 * a part whose text is null and shows it otherwise, so the same rule holds for texts set later
 * through the setters. The two buttons are kept in fields for callers to wire up, while the title
 * and subtitle are looked up by id on each call.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * An empty state: a title, a subtitle, a button and a second button, their texts given by the
 * layout's {@code title}, {@code subtitle}, {@code buttonText} and {@code secondaryButtonText}
 * attributes (or set later); a part without text is hidden.
 */
public class SpaceAwareEmptyState extends LinearLayout {

    private final ComponentButton button;
    private final ComponentButton secondaryButton;

    /**
     * The layout must be inflated before the lookups and attribute reads, because findViewById
     * searches the children just added. The TypedArray is recycled only after all four strings are
     * read.
     */
    public SpaceAwareEmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_space_aware_empty_state, this, true);
        button = findViewById(R.id.emptyStateButton);
        secondaryButton = findViewById(R.id.emptyStateSecondaryButton);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceAwareEmptyState);
        setText(findViewById(R.id.emptyStateTitle), a.getString(R.styleable.SpaceAwareEmptyState_title));
        setText(findViewById(R.id.emptyStateSubtitle), a.getString(R.styleable.SpaceAwareEmptyState_subtitle));
        setText(button, a.getString(R.styleable.SpaceAwareEmptyState_buttonText));
        setText(secondaryButton, a.getString(R.styleable.SpaceAwareEmptyState_secondaryButtonText));
        a.recycle();
    }

    /**
     * A null text gives GONE, so the part takes no space. An empty string still counts as text, so
     * the part stays VISIBLE but blank.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? GONE : VISIBLE);
    }

    /**
     * The CharSequence overload converts to String, which drops any styled spans. It passes null
     * through as null, so the title hides.
     */
    public void setTitle(CharSequence text) {
        setText(findViewById(R.id.emptyStateTitle), text == null ? null : text.toString());
    }

    public void setSubtitle(CharSequence text) {
        setText(findViewById(R.id.emptyStateSubtitle), text == null ? null : text.toString());
    }

    public ComponentButton getButton() {
        return button;
    }

    public ComponentButton getSecondaryButton() {
        return secondaryButton;
    }

    public void setTitle(String text) {
        setText(findViewById(R.id.emptyStateTitle), text);
    }

    public void setSubtitle(String text) {
        setText(findViewById(R.id.emptyStateSubtitle), text);
    }

    public void setButtonText(String text) {
        setText(button, text);
    }

    /**
     * Sets the visibility directly, bypassing setText. A secondary button made VISIBLE here shows
     * even when it has no text.
     */
    public void setViewSecondaryButtonVisible(int visibility) {
        secondaryButton.setVisibility(visibility);
    }
}
