/*
 * Creates uniquely named files in the app's cache directory; for images it also exposes them to
 * other apps through a FileProvider URI.
 */
package com.sydato.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/** Files of the app's cache. */
public class FileUtils {

    /** A new, empty file of the cache: {@code prefix}, a number, then "." and {@code type}. */
    public static File createTempFile(Context context, String prefix, String type) throws IOException {
        return File.createTempFile(prefix, "." + type, context.getCacheDir());
    }

    /** A new image file of the cache that another app (e.g. the camera) may write to. */
    public static Uri createTempImage(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "images");
        // mkdirs is attempted only when the folder is missing, so an existing folder never counts
        // as a failure.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = File.createTempFile("image", ".jpg", dir);
        // A provider with the authority package name plus ".fileprovider" must cover cache/images,
        // or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
