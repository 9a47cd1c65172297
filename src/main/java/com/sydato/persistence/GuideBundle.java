/*
 * Resolves paths against a guide's bundle folder. Both methods only build a File object and never
 * check that the file exists, and makeScaledBitmapFile returns the same file as getFile.
 */
package com.sydato.persistence;

import java.io.File;

/** The files (images and the like) that come with a guide, in a folder of their own. */
public class GuideBundle {

    private final File directory;

    GuideBundle(File directory) {
        this.directory = directory;
    }

    /** The file at this path inside the bundle. */
    public File getFile(String path) {
        return new File(directory, path);
    }

    /** The image file at this path inside the bundle, for loading as a bitmap. */
    public File makeScaledBitmapFile(String path) {
        return getFile(path);
    }
}
