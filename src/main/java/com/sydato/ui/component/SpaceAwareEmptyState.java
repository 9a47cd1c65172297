package com.sydato.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * An empty state: a title, a subtitle and a button, their texts given by the layout's
 * {@code title}, {@code subtitle} and {@code buttonText} attributes; a part without text is hidden.
 */
public class SpaceAwareEmptyState extends LinearLayout {

    private final ComponentButton button;

    public SpaceAwareEmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_space_aware_empty_state, this, true);
        button = findViewById(R.id.emptyStateButton);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceAwareEmptyState);
        setText(findViewById(R.id.emptyStateTitle), a.getString(R.styleable.SpaceAwareEmptyState_title));
        setText(findViewById(R.id.emptyStateSubtitle), a.getString(R.styleable.SpaceAwareEmptyState_subtitle));
        setText(button, a.getString(R.styleable.SpaceAwareEmptyState_buttonText));
        a.recycle();
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence text) {
        setText(findViewById(R.id.emptyStateTitle), text == null ? null : text.toString());
    }

    public void setSubtitle(CharSequence text) {
        setText(findViewById(R.id.emptyStateSubtitle), text == null ? null : text.toString());
    }

    public ComponentButton getButton() {
        return button;
    }
}
