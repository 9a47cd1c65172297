/*
 * A non-instantiable holder of a factory that builds, but does not show, a yes/no confirmation
 * dialog; the caller shows it.
 */
package com.sydato.android.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.sydato.android.R;

/** Asks the user to confirm cancelling a session registration. */
public final class UnregisterDialog {

    public interface Listener {
        void onNegative(DialogInterface dialog);

        void onPositive(DialogInterface dialog);
    }

    private UnregisterDialog() {
    }

    public static Dialog create(Context context, Listener listener) {
        // Yes calls onPositive and No calls onNegative, each with the dialog, which AlertDialog
        // then dismisses; back or an outside touch calls neither.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.UNREGISTER_TITLE)
                .setMessage(R.string.UNREGISTER_MESSAGE)
                .setPositiveButton(R.string.YES, (dialog, which) -> listener.onPositive(dialog))
                .setNegativeButton(R.string.NO, (dialog, which) -> listener.onNegative(dialog))
                .create();
    }
}
