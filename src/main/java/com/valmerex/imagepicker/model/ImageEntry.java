package com.valmerex.imagepicker.model;

import java.io.Serializable;

/**
 * One image of the device's gallery.
 */
public class ImageEntry implements Serializable {
    /**
     * The MediaStore _ID; path comes from the DATA column and is loaded as a File.
     */
    public final int imageId;
    public final String path;
    /**
     * Seconds since the epoch, as MediaStore stores it; AlbumEntry sorts by it.
     */
    public final long dateAdded;

    public ImageEntry(int imageId, String path, long dateAdded) {
        this.imageId = imageId;
        this.path = path;
        this.dateAdded = dateAdded;
    }
}
