/*
 * Groups images under an album id and name: callers add photos one by one, then call
 * sortImagesByTimeDesc, which orders them newest first and makes the first one the cover.
 */
package com.valmerex.imagepicker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumEntry implements Serializable {
    public final int id;
    public final String name;
    public final ArrayList<ImageEntry> imageList = new ArrayList<>();
    public ImageEntry coverImage;

    public AlbumEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addPhoto(ImageEntry imageEntry) {
        imageList.add(imageEntry);
    }

    public void sortImagesByTimeDesc() {
        Collections.sort(imageList, new Comparator<ImageEntry>() {
            @Override
            public int compare(final ImageEntry image1, final ImageEntry image2) {
                // Reversed subtraction puts the larger dateAdded first, e.g. 200 before 100.
                return (int) (image2.dateAdded - image1.dateAdded);
            }
        });
        // Needs at least one photo, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        coverImage = imageList.get(0);
    }
}
