package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sydato.util.DimensionUtil;

/**
 * A button (its child) that turns into a spinner while the action it started is under way. Clicks
 * on the button go to this layout's listener.
 */
public class SpinnerButtonLayout extends FrameLayout {
    private View button;
    private ProgressBar spinner;

    public SpinnerButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = getChildAt(0);
        button.setClickable(false);
        button.setFocusable(false);
        int size = DimensionUtil.dpToPx(getContext(), 24f);
        spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void show() {
        reset();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void startLoading() {
        setEnabled(false);
        button.setVisibility(INVISIBLE);
        spinner.setVisibility(VISIBLE);
    }

    public void reset() {
        setEnabled(true);
        button.setVisibility(VISIBLE);
        spinner.setVisibility(GONE);
    }
}
