/*
 * Checks and requests the storage-read and camera permissions. Request results arrive later
 * through the activity's permission-result callback, carrying one of the two request codes.
 */
package com.sydato.survey.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The permissions a video answer needs: reading the picked video, and the camera to record one. */
object PermissionsUtil {

    /**
     * Distinct codes let one result handler tell a storage answer from a camera answer.
     */
    const val READ_STORAGE_REQUEST = 10110
    const val CAMERA_REQUEST = 10111

    @JvmStatic
    fun hasReadStoragePermission(context: Context) =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Requesting only shows the system prompt, so check the result in the callback, or call
     * hasReadStoragePermission again, before reading.
     */
    @JvmStatic
    fun showReadExternalStoragePermission(activity: Activity) =
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_STORAGE_REQUEST)

    @JvmStatic
    fun hasCameraPermission(activity: Activity) =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun showCameraRequest(activity: Activity) =
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
}
