/*
 * Holds a card that can report how far it must slide to be hidden, and stores a visibility
 * listener and an action listener for the screen that moves it. getHeightWithMargin adds the
 * bottom margin to the laid-out height. For example, a 300 px card with a 16 px bottom margin must
 * move 316 px to leave the screen.
 */
package com.sydato.android.session_verification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sydato.ui.themeable.ChameleonGBCardView;

/**
 * The card of a check-in that needs the manager's own decision. The check-ins of this build (by
 * badge code or email) all end on the automatic card, so this one stays out of sight below the
 * screen.
 */
public class ManualVerificationCard extends ChameleonGBCardView {

    /** Hears the manager's decisions on the card. */
    public interface ActionListener {
    }

    private ScanCardVisibilityListener visibilityListener;
    private ActionListener actionListener;

    public ManualVerificationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How far the card moves to be fully hidden below its place. */
    public float getHeightWithMargin() {
        // The cast needs the parent to supply MarginLayoutParams, and the height stays 0 until the
        // card has been laid out.
        return getHeight() + ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
    }

    public void setVisibilityListener(ScanCardVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
