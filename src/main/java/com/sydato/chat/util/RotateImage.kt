/*
 * Builds a matrix for the orientation, decodes the file, applies the matrix and writes the result
 * back over the same file at JPEG quality 90.
 */
package com.sydato.chat.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * Turns the image in [file] upright as its EXIF [exifOrientation] says, rewriting the file in
 * place as a JPEG without the orientation tag.
 */
fun rotateImage(file: File, exifOrientation: Int) {
    val matrix = Matrix()
    // Normal, undefined or unknown orientations return before the file is read, so the file stays
    // as it is.
    when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
        // Transpose and transverse combine a quarter turn with a horizontal mirror; postScale
        // applies the mirror after the rotation.
        ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(270f); matrix.postScale(-1f, 1f) }
        else -> return
    }
    // A file that cannot be decoded is left as it is.
    val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    FileOutputStream(file).use { rotated.compress(Bitmap.CompressFormat.JPEG, 90, it) }
}
