/*
 * Runs a photo pick in two steps. pickPhoto remembers the camera's output URI and starts a
 * chooser. The activity must then pass its onActivityResult arguments to handleActivityResult on
 * the same instance, which reports the outcome to the Listener. The output URI is held only in
 * this object.
 */
package com.sydato.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Lets the user take a photo with the camera or pick one from the gallery. */
public class PhotoPicker {

    /** What the user picked. */
    public interface Listener {
        void onFailed();

        void onPhotoPicked(Uri uri);

        void onPhotoPicked(File file);
    }

    /**
     * The calling activity's other requests must use different codes, or their results are taken
     * as the pick's.
     */
    private static final int REQUEST_CODE = 9162;

    private Listener listener;
    private Uri outputFileUri;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens a chooser of the gallery and, writing to {@code outputFileUri}, the camera. */
    public void pickPhoto(Activity activity, String packageName, Uri outputFileUri) {
        this.outputFileUri = outputFileUri;
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The gallery is the chooser's main intent and the camera is offered beside it; the grant
        // flags let the camera app write to the output URI.
        Intent chooser = Intent.createChooser(gallery, null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_CODE);
    }

    /** Returns true when the result was the pick's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (listener == null) {
            // With no listener the result is still claimed, just not reported.
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onFailed();
            return true;
        }
        // The gallery hands back the picked image; the camera wrote to the output file.
        Uri uri = data != null && data.getData() != null ? data.getData() : outputFileUri;
        // A file URI becomes a File; a content URI, from the gallery or a FileProvider, is passed
        // on as it is.
        if ("file".equals(uri.getScheme())) {
            listener.onPhotoPicked(new File(uri.getPath()));
        } else {
            listener.onPhotoPicked(uri);
        }
        return true;
    }
}
