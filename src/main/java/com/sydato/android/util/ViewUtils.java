/*
 * Wraps a Picasso request, adding fit, centre crop and a transformation only when asked, then
 * loads the result into the view with the caller's callback.
 */
package com.sydato.android.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/** Loads pictures into views. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Loads the address into the view, fitted and centre-cropped as asked; nothing for no address. */
    public static void setImage(Callback callback, ImageView imageView, String url, boolean fit, boolean centerCrop,
                                Transformation transformation) {
        // For a null or empty url nothing is loaded and the callback is never called, so the view
        // keeps whatever it showed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestCreator request = Picasso.with(imageView.getContext()).load(url);
        if (fit) {
            request = request.fit();
        }
        if (centerCrop) {
            request = request.centerCrop();
        }
        // A null transformation leaves the image as loaded.
        if (transformation != null) {
            request = request.transform(transformation);
        }
        request.into(imageView, callback);
    }
}
