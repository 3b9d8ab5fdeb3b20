/*
 * Gson model pairing a size_id with its size label. Being Serializable, it can be put into an
 * intent extra or a bundle.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignSize implements Serializable {

    @SerializedName("size_id")
    @Expose
    private String sizeId;
    @SerializedName("size")
    @Expose
    private String size;

    public String getSizeId() {
        return sizeId;
    }

    public String getSize() {
        return size;
    }

    /**
     * The size label is what the spinner shows.
     */
    @Override
    public String toString() {
        // Null when the JSON had no size.
        return size;
    }
}
