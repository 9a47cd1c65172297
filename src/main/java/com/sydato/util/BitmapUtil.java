/*
 * Shrinks an image file into a new cache file in stages. A bounds-only decode reads the size, and
 * a subsampled decode loads a smaller bitmap. createScaledBitmap then brings that bitmap to the
 * exact target before it is compressed.
 */
package com.sydato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Work on image files. */
public class BitmapUtil {

    /**
     * A copy of the image scaled down, keeping its proportions, to fit within maxWidth x maxHeight,
     * written to a new file of the cache in {@code format} (JPEG when null).
     */
    public static File scaleDownImageFile(Context context, File file, int maxWidth, int maxHeight,
                                          Bitmap.CompressFormat format) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // Scale never exceeds 1, so a small image is re-encoded at its own size. Fitting 4000x3000
        // into 1000x1000 gives min(0.25, 0.333) = 0.25.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bounds.outWidth, maxHeight / (float) bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the largest power-of-two reduction that still leaves enough pixels.
        options.inSampleSize = 1;
        // For that example the sample size grows to 4, since 4000/4 = 1000 still reaches the 1000
        // wanted and 4000/8 does not, giving a 1000x750 decode.
        while (bounds.outWidth / (options.inSampleSize * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (options.inSampleSize * 2) >= bounds.outHeight * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + file);
        }
        // Each side is kept at one pixel or more, so a very thin image does not round to zero.
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        Bitmap.CompressFormat compressFormat = format == null ? Bitmap.CompressFormat.JPEG : format;
        File out = File.createTempFile("scaled", compressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg",
                context.getCacheDir());
        try (OutputStream stream = new FileOutputStream(out)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. The returned file is
            // left to the caller.
            scaled.compress(compressFormat, 90, stream);
        }
        return out;
    }
}
