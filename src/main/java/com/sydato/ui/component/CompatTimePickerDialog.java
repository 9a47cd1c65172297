/*
 * Wraps the platform time picker, opening it at a Joda time and reporting picks through a listener
 * that drops the picker view.
 */
package com.sydato.ui.component;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import org.joda.time.LocalDateTime;

/**
 * A time picker opened at a given time; it reports the hour and minute picked.
 */
public class CompatTimePickerDialog extends TimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    /** {@code is24HourView} forces the 24-hour clock; otherwise the device's setting decides. */
    public CompatTimePickerDialog(Context context, OnTimeSetListener listener, LocalDateTime initial, boolean is24HourView) {
        // The seconds of the initial time are ignored. Passing false still gives a 24-hour clock
        // when the device uses one.
        super(context, (view, hourOfDay, minute) -> listener.onTimeSet(hourOfDay, minute),
                initial.getHourOfDay(), initial.getMinuteOfHour(),
                is24HourView || DateFormat.is24HourFormat(context));
    }
}
