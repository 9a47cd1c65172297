/*
 * Opens the platform date picker at either a Joda date or raw fields.
 */
package com.sydato.ui.component;

import android.app.DatePickerDialog;
import android.content.Context;

import org.joda.time.LocalDateTime;

/**
 * A date picker opened at a given day. Months are counted from 0, as Android does.
 */
public class CompatDatePickerDialog extends DatePickerDialog {

    public CompatDatePickerDialog(Context context, OnDateSetListener listener, LocalDateTime initial) {
        // Joda counts months 1 to 12, so March (3) becomes 2 here.
        super(context, listener, initial.getYear(), initial.getMonthOfYear() - 1, initial.getDayOfMonth());
    }

    /**
     * Here the month must already be 0-based.
     */
    public CompatDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
