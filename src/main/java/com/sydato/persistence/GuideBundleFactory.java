/*
 * Builds the bundle for a product identifier at bundles/<identifier> inside the app's private
 * files directory, without creating the folder.
 */
package com.sydato.persistence;

import android.content.Context;

import java.io.File;

/** Finds a guide's bundle by the guide's product identifier. */
public class GuideBundleFactory {

    public static GuideBundle get(String productIdentifier, Context context) {
        return new GuideBundle(new File(new File(context.getFilesDir(), "bundles"), productIdentifier));
    }
}
