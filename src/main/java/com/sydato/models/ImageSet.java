/*
 * Wraps one optional image file; isEmpty treats a null file, a path that does not exist, and a
 * directory all as no image.
 */
package com.sydato.models;

import java.io.File;

/** An image of a guide (icon, cover), as a file of the guide's bundle; empty when there is none. */
public class ImageSet {

    private final File file;

    public ImageSet(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isEmpty() {
        return file == null || !file.isFile();
    }
}
