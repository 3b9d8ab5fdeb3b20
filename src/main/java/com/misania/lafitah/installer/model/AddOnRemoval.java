package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An add-on removal asked for on a completed order: a removal with its own order number, its
 * review status and the reviewer's date and comment. Being a CompletedRemoval, it can be shown by
 * CompletedRemovalViewActivity as it is.
 */
public class AddOnRemoval extends CompletedRemoval {

    /**
     * This order number belongs to the add-on itself, not to the completed order.
     */
    @SerializedName("order_no")
    @Expose
    private String orderNo;
    /**
     * A status of its own, kept apart from the inherited type, quantity, size and images.
     */
    @SerializedName("addon_status")
    @Expose
    private String addonStatus;
    /**
     * Gson leaves these null when the reply lacks them.
     */
    @SerializedName("confirm_date")
    @Expose
    private String confirmDate;
    @SerializedName("confirm_comment")
    @Expose
    private String confirmComment;

    public String getOrderNo() {
        return orderNo;
    }

    public String getAddonStatus() {
        return addonStatus;
    }

    public String getConfirmDate() {
        return confirmDate;
    }

    public String getConfirmComment() {
        return confirmComment;
    }
}
