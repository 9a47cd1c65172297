/*
 * A LinearLayoutManager with one helper that jumps to a row without animation.
 */
package com.sydato.ui.ui.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A linear layout manager that can jump straight to a row. */
public class LinearLayoutManagerWithCustomScrollers extends LinearLayoutManager {

    public LinearLayoutManagerWithCustomScrollers(Context context) {
        super(context);
    }

    /** Puts the row at the top of the list at once. */
    public void snapToPosition(int position) {
        // An offset of 0 aligns the row's top with the list's top edge, whereas a plain
        // scrollToPosition would only bring the row into view.
        scrollToPositionWithOffset(position, 0);
    }
}
