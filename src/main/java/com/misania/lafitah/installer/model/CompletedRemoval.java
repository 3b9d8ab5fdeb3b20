/*
 * Gson model of a carried-out removal: type, quantity and size as strings, plus its images.
 * AddOnRemoval extends it and adds its own review fields.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A removal that has been carried out. Its images are typed "0" (before the removal) and "1"
 * (after it).
 */
public class CompletedRemoval implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("size")
    @Expose
    private String size;
    /**
     * The initializer keeps an empty list when the images key is absent, so a reply without images
     * still gives a list.
     */
    @SerializedName("images")
    @Expose
    private List<Orders.Image> removalImages = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSize() {
        return size;
    }

    public List<Orders.Image> getRemovalImages() {
        return removalImages;
    }
}
