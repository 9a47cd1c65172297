package com.sydato.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

/** A full-area message shown where content is missing, with an action button. */
public class SpaceAwareEmptyState extends LinearLayout {

    private final TextView title;
    private final ComponentButton button;

    public SpaceAwareEmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        button = new ComponentButton(context);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceAwareEmptyState);
        CharSequence buttonText = a.getText(R.styleable.SpaceAwareEmptyState_emptyStateButtonText);
        a.recycle();
        button.setText(buttonText);
        button.setVisibility(buttonText == null ? GONE : VISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public View getButton() {
        return button;
    }
}
