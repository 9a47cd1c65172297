package com.sydato.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.ui.R;

/** What a screen shows when it has nothing to list: a title, a subtitle and maybe a button. */
public class SpaceAwareEmptyState extends LinearLayout {

    private final TextView title;
    private final TextView subtitle;
    private final Button button;

    public SpaceAwareEmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Medium);
        title.setGravity(Gravity.CENTER);
        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        button = new Button(context);
        addView(title);
        addView(subtitle);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceAwareEmptyState);
        setTitle(a.getText(R.styleable.SpaceAwareEmptyState_emptyStateTitle));
        setSubtitle(a.getText(R.styleable.SpaceAwareEmptyState_emptyStateSubtitle));
        setButtonText(a.getText(R.styleable.SpaceAwareEmptyState_emptyStateButtonText));
        a.recycle();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
        button.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public Button getButton() {
        return button;
    }
}
