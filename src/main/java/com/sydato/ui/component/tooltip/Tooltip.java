/*
 * Builds a padded, rounded TextView bubble inside a PopupWindow at construction, coloured from
 * resource ids. show first asks the TooltipHandler, then posts to the anchor so the popup opens
 * after layout. It records the showing through setHasShown and schedules cancel after the
 * duration. Tapping the bubble dismisses it before running the click listener. cancel acts only
 * while the popup is showing, so the timed close and a tap can both call it.
 */
package com.sydato.ui.component.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.sydato.util.DimensionUtil;

/**
 * A short tip in a bubble next to an anchor view. It shows when its handler allows, for a
 * while, and a tap on it runs its click listener and closes it.
 */
public class Tooltip {

    public enum Position {
        POSITION_BELOW,
        POSITION_ABOVE
    }

    private final View anchor;
    private final Position position;
    private final Activity activity;
    private final TooltipHandler handler;
    private final PopupWindow popup;

    public Tooltip(Context context, View anchor, @StringRes int text, @ColorRes int background,
                   @ColorRes int textColor, @ColorRes int iconColor, Position position, Activity activity,
                   TooltipHandler handler, View.OnClickListener clickListener) {
        this.anchor = anchor;
        this.position = position;
        this.activity = activity;
        this.handler = handler;

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(context, textColor));
        // Padding, border width and corner radius are given in dp through DimensionUtil.
        int padding = DimensionUtil.dpToPx(context, 12);
        view.setPadding(padding, padding, padding, padding);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(ContextCompat.getColor(context, background));
        // The border takes the icon colour resource.
        bubble.setStroke(DimensionUtil.dpToPx(context, 1), ContextCompat.getColor(context, iconColor));
        bubble.setCornerRadius(DimensionUtil.dpToPx(context, 8));
        view.setBackground(bubble);

        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOnClickListener(v -> {
            cancel();
            clickListener.onClick(v);
        });
    }

    /** Shows the tip for this long, when the handler allows it. */
    public void show(int durationMs) {
        // Checked before posting, so nothing is queued when the activity is finishing or the
        // handler declines.
        if (activity.isFinishing() || !handler.shouldShow()) {
            return;
        }
        // Posting waits for the anchor's layout, so its height is known. The second check covers
        // the activity finishing or the anchor losing its window in the meantime, since the popup
        // needs the anchor's window token.
        anchor.post(() -> {
            if (activity.isFinishing() || anchor.getWindowToken() == null) {
                return;
            }
            // showAsDropDown places the popup's top at the anchor's bottom, and for ABOVE the
            // negative offset lifts it. Example: a 48 px anchor gives an offset of -96, which puts
            // the bubble's top 48 px above the anchor's top.
            int yOffset = position == Position.POSITION_ABOVE ? -anchor.getHeight() * 2 : 0;
            popup.showAsDropDown(anchor, 0, yOffset);
            // Recorded only after the popup has actually opened, so a show that aborts inside the
            // post does not count.
            handler.setHasShown();
            anchor.postDelayed(this::cancel, durationMs);
        });
    }

    public void cancel() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
