/*
 * Formats a moment in the device's locale and 12- or 24-hour setting: the time if it falls today
 * in the device's zone, otherwise the date.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Date;

/** Shows a moment: its time when it is today, else its date. */
public class DateTimeTextView extends AppCompatTextView {

    public DateTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(Date date) {
        if (DateUtils.isToday(date.getTime())) {
            setText(DateFormat.getTimeFormat(getContext()).format(date));
        } else {
            setText(DateFormat.getDateFormat(getContext()).format(date));
        }
    }
}
