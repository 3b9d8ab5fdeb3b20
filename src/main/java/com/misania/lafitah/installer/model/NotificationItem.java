/*
 * Gson model of one notification, with every value, the read flag and the date included, kept as
 * the string the server sends. setIsRead is the only setter, so only the read flag can be changed
 * after parsing.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification about an order. The type is "1" installation, "2" removal, "3" re-skin,
 * "4" add-on removal, "5" alignment, "6" reinstall; the date is in seconds.
 */
public class NotificationItem {

    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("order_no")
    @Expose
    private String orderNo;
    @SerializedName("notification_type")
    @Expose
    private String notificationType;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("is_read")
    @Expose
    private String isRead;
    /**
     * Seconds as text, while Utils.simpleDateTime takes milliseconds. Parse the value and multiply
     * by 1000 first: 1000 seconds becomes 1000000 ms.
     */
    @SerializedName("notification_date")
    @Expose
    private String notificationDate;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getMessage() {
        return message;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getNotificationDate() {
        return notificationDate;
    }
}
