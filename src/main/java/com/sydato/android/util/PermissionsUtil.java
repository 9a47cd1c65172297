/*
 * Checks and asks for the camera permission and reads the grant results the system returns.
 * Requests use CAMERA_REQUEST_CODE, so the activity's result callback can recognise this request
 * and pass its results to requestedPermissionGranted.
 */
package com.sydato.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtil {

    /**
     * The code the activity's permission result callback is matched against.
     */
    public static final int CAMERA_REQUEST_CODE = 10;

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the camera: the message first says why when the system advises it (or when
     * {@code alwaysExplain}), then the system's request follows.
     */
    public static void showCameraRequest(Activity activity, @StringRes int message, boolean alwaysExplain) {
        // Wrapped in a Runnable so the same request can run right away or later from the dialog's
        // OK button.
        Runnable request = () -> ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        // If the dialog is dismissed without pressing OK, no request is made.
        if (alwaysExplain || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request.run())
                    .show();
        } else {
            request.run();
        }
    }

    /** True when every permission asked for was granted (and at least one was asked for). */
    public static boolean requestedPermissionGranted(int[] grantResults) {
        // Null or empty results count as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // A single denial among several permissions makes the whole answer false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
