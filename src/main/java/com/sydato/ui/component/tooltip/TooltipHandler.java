/*
 * The gate a Tooltip consults before showing, and notifies once it has shown.
 */
package com.sydato.ui.component.tooltip;

/** Decides whether a tooltip shows, and records that it has. */
public interface TooltipHandler {

    boolean shouldShow();

    void setHasShown();
}
