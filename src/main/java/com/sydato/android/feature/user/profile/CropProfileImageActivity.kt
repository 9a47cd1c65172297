/*
 * Shows an input image in a cropper locked to a 1:1 aspect ratio and writes the user's crop to an
 * output URI, returning that URI to the caller. Callers build the launching intent with getIntent,
 * and onCreate reads both URIs back from it before loading the image asynchronously behind a
 * loading overlay. The crop rectangle is saved in onSaveInstanceState and reapplied once the image
 * has loaded again. Saving registers a completion listener, then starts an asynchronous
 * crop-and-write. Any load or crop failure, and the home button, end the activity with
 * RESULT_CANCELED.
 */
package com.sydato.android.feature.user.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sydato.android.R
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.theartofdev.edmodo.cropper.CropImageView

class CropProfileImageActivity : GuidebookActivity() {

    private lateinit var inUri: Uri
    private lateinit var outUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required: the !! throws if either is missing, so the activity has to be
        // started with the intent from getIntent.
        inUri = intent.getParcelableExtra(URI_IN_KEY)!!
        outUri = intent.getParcelableExtra(URI_OUT_KEY)!!

        setContentView(R.layout.activity_crop_profile_image)

        findViewById<CropImageView>(R.id.cropImageView).setAspectRatio(1, 1)
        // This listener is registered before setImageUriAsync below, so it is in place when the
        // asynchronous load completes. It hides the overlay whether or not the load failed.
        findViewById<CropImageView>(R.id.cropImageView).setOnSetImageUriCompleteListener { _, _, error ->
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).hide()
            if (null != error) {
                showErrorDialog()
            }
            // Restore the crop area the user had before a configuration change
            savedInstanceState?.apply {
                findViewById<CropImageView>(R.id.cropImageView).cropRect = getParcelable(CROP_RECT)
            }
        }

        findViewById<CropImageView>(R.id.cropImageView).setImageUriAsync(inUri)

        findViewById<FloatingActionButton>(R.id.save).setOnClickListener {
            saveImageAndFinish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation cancels the crop; any other item returns false so it falls through to
            // default handling.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
            else -> return false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in the image-load callback in onCreate.
        outState.putParcelable(CROP_RECT, findViewById<CropImageView>(R.id.cropImageView).cropRect)
    }

    private fun saveImageAndFinish() {
        // Only a successful crop finishes, returning RESULT_OK with the cropped image URI as the
        // intent data; a failed one shows the error dialog.
        findViewById<CropImageView>(R.id.cropImageView).setOnCropImageCompleteListener { _, result ->
            if (result.isSuccessful) {
                with(Intent()) {
                    data = result.uri
                    setResult(Activity.RESULT_OK, this)
                    finish()
                }
            } else {
                showErrorDialog()
            }
        }
        // The completion listener must already be set when this runs, because the result is only
        // delivered through it.
        findViewById<CropImageView>(R.id.cropImageView).saveCroppedImageAsync(
            outUri
        )
    }

    /**
     * Pressing OK both dismisses the dialog and finishes with RESULT_CANCELED, so after any error
     * the caller never receives a partial result.
     */
    private fun showErrorDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
            .setPositiveButton(R.string.OK) { dialog, _ ->
                dialog.dismiss()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }.show()
    }


    companion object {
        @JvmStatic
        fun getIntent(context: Context, inUri: Uri, outUri: Uri): Intent {
            // The URIs travel under the private keys below, which onCreate reads back.
            return Intent(context, CropProfileImageActivity::class.java).apply {
                putExtra(URI_IN_KEY, inUri)
                putExtra(URI_OUT_KEY, outUri)
            }
        }

        private const val URI_IN_KEY = "uri_in"
        private const val URI_OUT_KEY = "uri_out"
        private const val CROP_RECT = "cropper_rect"
    }
}
