/*
 * The host sets the anchor and the margin, then calls refresh; the setters alone neither move nor
 * show the bubble. Placement only happens once the view has margin layout params, that is, inside
 * a parent that supplies them. Visibility is recomputed from the text on every refresh.
 */
package com.sydato.android.feature.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.sydato.util.DimensionUtil;

/**
 * An alert bubble that points at a toolbar view (the user's avatar). It shows its text, when it has
 * any, placed below the anchor and the given margin in from the screen's end.
 */
public class NotificationAlertView extends AppCompatTextView {

    private AnchorViewInfo anchorViewInfo;
    private int horizontalMarginDp;

    public NotificationAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnchorViewInfo getAnchorViewInfo() {
        return anchorViewInfo;
    }

    public void setAnchorViewInfo(AnchorViewInfo anchorViewInfo) {
        this.anchorViewInfo = anchorViewInfo;
    }

    public int getHorizontalMarginDp() {
        return horizontalMarginDp;
    }

    public void setHorizontalMarginDp(int horizontalMarginDp) {
        this.horizontalMarginDp = horizontalMarginDp;
    }

    /** Places the bubble at its anchor and shows it if it has text. */
    public void refresh(boolean animate) {
        if (anchorViewInfo != null && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Example: an anchor 24 px from the top and 40 px tall puts the bubble's top 64 px
            // down.
            params.topMargin = anchorViewInfo.getViewTopOffset() + anchorViewInfo.getSize();
            // The end margin comes from horizontalMarginDp, converted to pixels, and not from the
            // anchor.
            params.setMarginEnd(DimensionUtil.dpToPx(getContext(), horizontalMarginDp));
            setLayoutParams(params);
        }
        setVisibility(getText().length() > 0 ? VISIBLE : GONE);
        // A bubble without text is hidden and skips the fade-in.
        if (animate && getVisibility() == VISIBLE) {
            setAlpha(0f);
            animate().alpha(1f).start();
        }
    }
}
