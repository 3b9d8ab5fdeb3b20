/*
 * Gson-mapped record of a removal: before and after image URL lists, a comment, a rider flag kept
 * as text, and print type and sign template ids next to labels that are never sent back out.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExistingRemoval implements Serializable {
    /**
     * Kept as a String, not a boolean, so whatever text the JSON holds passes through unchanged.
     */
    @SerializedName("is_rider")
    @Expose
    private String isRider;
    /**
     * Both image lists start null, so an absent key leaves them null and callers must check before
     * iterating.
     */
    @SerializedName("after_images")
    @Expose
    private ArrayList<String> afterExistingImages = null;
    @SerializedName("before_images")
    @Expose
    private ArrayList<String> beforeExistingImages = null;
    @SerializedName("comments")
    @Expose
    private String comment;
    @SerializedName("print_type")
    @Expose
    private String typeId;
    @Expose(serialize = false)
    private String type;
    @SerializedName("signtemplate_id")
    @Expose
    private String sizeId;
    /**
     * Same rule as type: size is read but not written, and only sizeId goes out, as
     * "signtemplate_id".
     */
    @Expose(serialize = false)
    private String size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getIsRider() {
        return isRider;
    }

    public void setIsRider(String isRider) {
        this.isRider = isRider;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSizeId() {
        return sizeId;
    }

    public void setSizeId(String sizeId) {
        this.sizeId = sizeId;
    }

    public ArrayList<String> getAfterExistingImages() {
        return afterExistingImages;
    }

    public void setAfterExistingImages(ArrayList<String> afterExistingImages) {
        this.afterExistingImages = afterExistingImages;
    }

    public ArrayList<String> getBeforeExistingImages() {
        return beforeExistingImages;
    }

    public void setBeforeExistingImages(ArrayList<String> beforeExistingImages) {
        this.beforeExistingImages = beforeExistingImages;
    }

}
