package com.sydato.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.ui.R;

/**
 * What a screen shows in place of its content: a title, a subtitle, a button and a second button,
 * their texts given by the layout's emptyState* attributes or set later; a part without text is hidden.
 */
public class SpaceAwareEmptyState extends LinearLayout {

    private final TextView title;
    private final TextView subtitle;
    private final ComponentButton button;
    private final ComponentButton secondaryButton;

    public SpaceAwareEmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Medium);
        title.setGravity(Gravity.CENTER);
        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        button = new ComponentButton(context);
        secondaryButton = new ComponentButton(context);
        addView(title);
        addView(subtitle);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(secondaryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceAwareEmptyState);
        setTitle(a.getString(R.styleable.SpaceAwareEmptyState_emptyStateTitle));
        setSubtitle(a.getString(R.styleable.SpaceAwareEmptyState_emptyStateSubtitle));
        setButtonText(a.getString(R.styleable.SpaceAwareEmptyState_emptyStateButtonText));
        secondaryButton.setText(a.getString(R.styleable.SpaceAwareEmptyState_emptyStateSecondaryButtonText));
        setViewSecondaryButtonVisible(secondaryButton.getText().length() == 0 ? GONE : VISIBLE);
        a.recycle();
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String text) {
        show(title, text);
    }

    public void setSubtitle(String text) {
        show(subtitle, text);
    }

    public void setButtonText(String text) {
        show(button, text);
    }

    public ComponentButton getButton() {
        return button;
    }

    public ComponentButton getSecondaryButton() {
        return secondaryButton;
    }

    public void setViewSecondaryButtonVisible(int visibility) {
        secondaryButton.setVisibility(visibility);
    }
}
