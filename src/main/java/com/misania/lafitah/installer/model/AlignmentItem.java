/*
 * Gson model of one sign, parsed from the type, size and quantity keys and kept as strings. Being
 * Serializable, a whole item can be put into an intent extra or a bundle.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sign of an alignment order: its print type, size and quantity.
 */
public class AlignmentItem implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("size")
    @Expose
    private String size;
    @SerializedName("quantity")
    @Expose
    private String quantity;

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getQuantity() {
        return quantity;
    }
}
