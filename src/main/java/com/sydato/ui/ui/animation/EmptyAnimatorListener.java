/*
 * Implements all four Animator.AnimatorListener callbacks as no-ops, so a subclass overrides only
 * the callbacks it needs.
 */
package com.sydato.ui.ui.animation;

import android.animation.Animator;

/** An animator listener that does nothing; subclasses override the calls they need. */
public class EmptyAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
