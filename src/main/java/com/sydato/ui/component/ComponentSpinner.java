/*
 * A spinner over a list of strings with two ways to listen: the standard selection listener, or
 * one called on every setSelection(int), repeats included.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/** A spinner of texts, shown as a dialog or a drop-down. */
public class ComponentSpinner extends AppCompatSpinner {
    private OnItemSelectedListener everyPickListener;

    public ComponentSpinner(Context context, SpinnerMode mode, List<String> items) {
        super(context, mode == SpinnerMode.DIALOG ? Spinner.MODE_DIALOG : Spinner.MODE_DROPDOWN);
        // Dialog and drop-down modes both use the platform drop-down row layout.
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items));
    }

    /**
     * With {@code everyPick}, each item the user picks is reported, even the one already selected
     * (as in a menu), and the spinner's first selection of its own is not.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener, boolean everyPick) {
        if (everyPick) {
            everyPickListener = listener;
        } else {
            // Passing false sets the standard listener but leaves any every-pick listener in
            // place.
            setOnItemSelectedListener(listener);
        }
    }

    @Override
    public void setSelection(int position) {
        // Reports even a position that was already selected, since no comparison is made.
        super.setSelection(position);
        if (everyPickListener != null) {
            everyPickListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    public enum SpinnerMode {
        DIALOG, DROPDOWN
    }
}
