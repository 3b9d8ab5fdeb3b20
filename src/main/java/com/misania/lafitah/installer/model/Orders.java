/*
 * Holds a paged listing of orders as Gson maps it from JSON: a response code, page counters, and
 * orders grouped into pending, rejected, canceled, installed and removed lists. Each Order keeps
 * its dates, prices, parties and file references as raw strings, and nests image lists, size,
 * print type and removal lists, and one Map object with its Location points. Gson fills every
 * field through its @SerializedName key, while @Expose only matters when Gson is built to skip
 * fields without it. Nothing here parses numbers or dates, so callers convert them and must handle
 * null for any key the JSON omits.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Getters return the live lists themselves, not copies, so adding to or clearing a returned list
 * changes this object.
 */
public class Orders implements Serializable{

    /**
     * Integer rather than int, so a response without "code" leaves it null, and unboxing it for a
     * comparison would throw a NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * The five status lists start empty, so a missing key reads as an empty list; Gson keeps this
     * default only when the key is absent, because an explicit JSON null overwrites it with null.
     */
    @SerializedName("pending")
    @Expose
    private List<Order> pending = new ArrayList<>();
    /**
     * rejected and cancelled are final and have no setters, so outside deserialization they can
     * only change through the lists their getters return.
     */
    @SerializedName("rejected")
    @Expose
    private final  List<Order> rejected = new ArrayList<>();
    /**
     * The annotation, not the field name, decides the key: the field can be renamed freely, but
     * "canceled" must keep matching the JSON spelling.
     */
    @SerializedName("canceled")
    @Expose
    private final  List<Order> cancelled = new ArrayList<>();
    /**
     * installed and removed, like pending, have setters that swap the whole list reference.
     */
    @SerializedName("installed")
    @Expose
    private List<Order> installed = new ArrayList<>();
    @SerializedName("removed")
    @Expose
    private List<Order> removed = new ArrayList<>();
    /**
     * pageCount and totalCount are numbers while currentPage is a String, so comparing the current
     * page with pageCount, or handing it to OrdersPaginationListener.onNewPage, needs
     * Integer.parseInt first, which throws on null or non-numeric text.
     */
    @SerializedName("pageCount")
    @Expose
    private Integer pageCount;
    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;
    @SerializedName("currentPage")
    @Expose
    private String currentPage;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public List<Order> getPending() {
        return pending;
    }

    /**
     * Replaces the reference itself; passing null makes getPending return null, which the empty
     * default otherwise avoids.
     */
    public void setPending(List<Order> pending) {
        this.pending = pending;
    }

    public List<Order> getInstalled() {
        return installed;
    }

    public void setInstalled(List<Order> installed) {
        this.installed = installed;
    }

    public List<Order> getRemoved() {
        return removed;
    }

    public void setRemoved(List<Order> removed) {
        this.removed = removed;
    }

    public List<Order> getRejected() {
        return rejected;
    }

    public List<Order> getCancelled() {
        return cancelled;
    }

    /**
     * Non-static inner class, so each Order holds a hidden reference to an enclosing Orders; Java
     * serialization writes that enclosing object along with the Order, and Orders has to stay
     * Serializable for an Order to serialize. All its fields start null.
     */
    public class Order  implements Serializable{

        @SerializedName("order_id")
        @Expose
        private String orderId;
        @SerializedName("order_no")
        @Expose
        private String orderNo;
        /**
         * Every date here is a plain string in whatever format the JSON uses; nothing parses or
         * checks it, and each may be null when its key is absent.
         */
        @SerializedName("order_date")
        @Expose
        private String orderDate;
        @SerializedName("order_duedate")
        @Expose
        private String orderDuedate;
        @SerializedName("installed_date")
        @Expose
        private String installedDate;
        @SerializedName("removal_reqdate")
        @Expose
        private String removalReqdate;
        @SerializedName("removal_duedate")
        @Expose
        private String removalDuedate;

        @SerializedName("removed_date")
        @Expose
        private String removedDate;

        /**
         * Money and quantity fields (removalFee, totalqty, totalprice, removalPrice) are strings
         * as well, so arithmetic on them needs an explicit parse that fails on null or non-numeric
         * text.
         */
        @SerializedName("removal_fee")
        @Expose
        private String removalFee;
        @SerializedName("totalqty")
        @Expose
        private String totalqty;
        @SerializedName("totalprice")
        @Expose
        private String totalprice;
        /**
         * The order's own location_address is a separate field from the one inside Map; the two
         * are filled independently and need not agree.
         */
        @SerializedName("location_address")
        @Expose
        private String locationAddress;
        @SerializedName("sign_image")
        @Expose
        private String signImage;
        @SerializedName("installer")
        @Expose
        private String installer;
        @SerializedName("franchisee")
        @Expose
        private String franchisee;
        @SerializedName("buyer")
        @Expose
        private String buyer;
        /**
         * Integer flag from "is_removal"; it is null when the key is absent, so compare with
         * equals or check for null rather than unboxing.
         */
        @SerializedName("is_removal")
        @Expose
        private Integer isRemoval;
        @SerializedName("removal_price")
        @Expose
        private String removalPrice;
        @SerializedName("removal_template")
        @Expose
        private String removalTemplate;
        @SerializedName("removal_text")
        @Expose
        private String removalText;
        /**
         * Read from "comments" into a singular field, the same key ExistingRemoval maps.
         */
        @SerializedName("comments")
        @Expose
        private String comment;
        /**
         * File references are kept exactly as received; nothing here checks or builds them.
         */
        @SerializedName("invoice_file")
        @Expose
        private String invoiceFile;
        @SerializedName("po_file")
        @Expose
        private String poFile;
        /**
         * paymentStatus, removalType and addOnStatus are free strings; no set of allowed values is
         * defined or enforced here.
         */
        @SerializedName("payment_status")
        @Expose
        private String paymentStatus;
        @SerializedName("removal_type")
        @Expose
        private String removalType;
        @SerializedName("addon_status")
        @Expose
        private String addOnStatus;

        /**
         * The JSON keys "confirm_comment" and "confirm_date" carry no removal prefix; only the
         * Java names add it.
         */
        @SerializedName("confirm_comment")
        @Expose
        private String removalConfirmComment;

        @SerializedName("confirm_date")
        @Expose
        private String removalConfirmDate;

        /**
         * cancelDate and cancelReason have getters but no setters, so only deserialization fills
         * them.
         */
        @SerializedName("canceled_date")
        @Expose
        private String cancelDate;

        @SerializedName("cancel_reason")
        @Expose
        private String cancelReason;


        /**
         * A single nested Orders.Map object, not a java.util.Map; inside this file the nested name
         * shadows the collection type, so using java.util.Map here needs its full name.
         */
        @SerializedName("map")
        @Expose
        private Map map;

        /**
         * This list and every nested list below start null rather than empty, so an absent key
         * leaves null and callers must check before iterating.
         */
        @SerializedName("image")
        @Expose
        private List<Image> image = null;

        /**
         * Key "installedimage" fills installedImages, which is exposed as getInstalledImage and
         * setInstalledImage in the singular.
         */
        @SerializedName("installedimage")
        @Expose
        private List<Image> installedImages = null;

        /**
         * Here "printtype" is an array of PrintType, while Map maps the same key to a plain
         * string, so the two levels carry different shapes.
         */
        @SerializedName("sizes")
        @Expose
        private ArrayList<SignSize> signSizes = null;

        @SerializedName("printtype")
        @Expose
        private ArrayList<PrintType> printTypes = null;

        /**
         * Keys "removals", "addonremovals" and "items" fill completedRemovals, addOnRemovals and
         * alignmentItems.
         */
        @SerializedName("removals")
        @Expose
        private ArrayList<CompletedRemoval> completedRemovals = null;

        @SerializedName("addonremovals")
        @Expose
        private ArrayList<AddOnRemoval> addOnRemovals = null;

        /**
         * These four are declared as ArrayList, so their setters accept only ArrayList instances,
         * unlike image and installedImages, which take any List.
         */
        @SerializedName("items")
        @Expose
        private ArrayList<AlignmentItem> alignmentItems = null;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public void setOrderDate(String orderDate) {
            this.orderDate = orderDate;
        }

        public String getOrderDuedate() {
            return orderDuedate;
        }

        public void setOrderDuedate(String orderDuedate) {
            this.orderDuedate = orderDuedate;
        }

        public String getInstalledDate() {
            return installedDate;
        }

        public void setInstalledDate(String installedDate) {
            this.installedDate = installedDate;
        }

        public String getRemovalReqdate() {
            return removalReqdate;
        }

        public void setRemovalReqdate(String removalReqdate) {
            this.removalReqdate = removalReqdate;
        }

        public String getRemovalDuedate() {
            return removalDuedate;
        }

        public void setRemovalDuedate(String removalDuedate) {
            this.removalDuedate = removalDuedate;
        }

        public String getRemovedDate() {
            return removedDate;
        }


        public void setRemovedDate(String removedDate) {
            this.removedDate = removedDate;
        }

        public String getRemovalFee() {
            return removalFee;
        }

        public void setRemovalFee(String removalFee) {
            this.removalFee = removalFee;
        }

        public String getTotalqty() {
            return totalqty;
        }

        public void setTotalqty(String totalqty) {
            this.totalqty = totalqty;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public void setTotalprice(String totalprice) {
            this.totalprice = totalprice;
        }

        public String getLocationAddress() {
            return locationAddress;
        }

        public void setLocationAddress(String locationAddress) {
            this.locationAddress = locationAddress;
        }

        public String getSignImage() {
            return signImage;
        }

        public void setSignImage(String signImage) {
            this.signImage = signImage;
        }

        public String getInstaller() {
            return installer;
        }

        public void setInstaller(String installer) {
            this.installer = installer;
        }

        public String getFranchisee() {
            return franchisee;
        }

        public void setFranchisee(String franchisee) {
            this.franchisee = franchisee;
        }

        public String getBuyer() {
            return buyer;
        }

        public void setBuyer(String buyer) {
            this.buyer = buyer;
        }

        public Integer getIsRemoval() {
            return isRemoval;
        }

        public void setIsRemoval(Integer isRemoval) {
            this.isRemoval = isRemoval;
        }

        public String getRemovalPrice() {
            return removalPrice;
        }

        public void setRemovalPrice(String removalPrice) {
            this.removalPrice = removalPrice;
        }

        public String getRemovalTemplate() {
            return removalTemplate;
        }

        public void setRemovalTemplate(String removalTemplate) {
            this.removalTemplate = removalTemplate;
        }

        public String getRemovalText() {
            return removalText;
        }

        public void setRemovalText(String removalText) {
            this.removalText = removalText;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getInvoiceFile() {
            return invoiceFile;
        }

        public void setInvoiceFile(String invoiceFile) {
            this.invoiceFile = invoiceFile;
        }

        public String getPoFile() {
            return poFile;
        }

        public void setPoFile(String poFile) {
            this.poFile = poFile;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public void setPaymentStatus(String paymentStatus) {
            this.paymentStatus = paymentStatus;
        }

        public String getRemovalType() {
            return removalType;
        }

        public void setRemovalType(String removalType) {
            this.removalType = removalType;
        }

        public String getAddOnStatus() {
            return addOnStatus;
        }

        public void setAddOnStatus(String addOnStatus) {
            this.addOnStatus = addOnStatus;
        }

        public String getRemovalConfirmDate() {
            return removalConfirmDate;
        }

        public void setRemovalConfirmDate(String removalConfirmDate) {
            this.removalConfirmDate = removalConfirmDate;
        }

        public String getRemovalConfirmComment() {
            return removalConfirmComment;
        }

        public void setRemovalConfirmComment(String removalConfirmComment) {
            this.removalConfirmComment = removalConfirmComment;
        }

        public String getCancelDate() {
            return cancelDate;
        }

        public String getCancelReason() {
            return cancelReason;
        }


        public Map getMap() {
            return map;
        }

        public void setMap(Map map) {
            this.map = map;
        }

        /**
         * Returns the live list, possibly null; changes made to it show up in this Order.
         */
        public List<Image> getImage() {
            return image;
        }

        public void setImage(List<Image> image) {
            this.image = image;
        }

        public List<Image> getInstalledImage() {
            return installedImages;
        }

        public void setInstalledImage(List<Image> installedImages) {
            this.installedImages = installedImages;
        }

        public ArrayList<SignSize> getSignSizes() {
            return signSizes;
        }

        public void setSignSizes(ArrayList<SignSize> signSizes) {
            this.signSizes = signSizes;
        }

        public ArrayList<PrintType> getPrintTypes() {
            return printTypes;
        }

        public void setPrintTypes(ArrayList<PrintType> printTypes) {
            this.printTypes = printTypes;
        }

        public ArrayList<CompletedRemoval> getCompletedRemovals() {
            return completedRemovals;
        }

        public void setCompletedRemovals(ArrayList<CompletedRemoval> completedRemovals) {
            this.completedRemovals = completedRemovals;
        }

        public ArrayList<AddOnRemoval> getAddOnRemovals() {
            return addOnRemovals;
        }

        public void setAddOnRemovals(ArrayList<AddOnRemoval> addOnRemovals) {
            this.addOnRemovals = addOnRemovals;
        }

        public ArrayList<AlignmentItem> getAlignmentItems() {
            return alignmentItems;
        }

        public void setAlignmentItems(ArrayList<AlignmentItem> alignmentItems) {
            this.alignmentItems = alignmentItems;
        }
    }

    /**
     * Static nested, so unlike Order it can be created and serialized without an Orders instance;
     * type is a free string with no restricted values here.
     */
    public static class Image   implements Serializable{
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("image_url")
        @Expose
        private String imageUrl;

        @SerializedName("type")
        @Expose
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setType(String type) {
            this.type=type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Static nested holder for an order's map data; its printtype is a single string, unlike the
     * printtype list on Order.
     */
    public static class Map  implements Serializable{

        @SerializedName("map_id")
        @Expose
        private String mapId;
        @SerializedName("map_path")
        @Expose
        private String mapPath;
        @SerializedName("location_title")
        @Expose
        private String locationTitle;
        @SerializedName("location_address")
        @Expose
        private String locationAddress;
        @SerializedName("location_details")
        @Expose
        private String locationDetails;

        @SerializedName("printtype")
        @Expose
        private String printtype;

        /**
         * Starts as an empty list, a default that survives only when the JSON has no "location"
         * key.
         */
        @SerializedName("location")
        @Expose
        private List<Location> location = new ArrayList<>();

        public String getMapId() {
            return mapId;
        }

        public void setMapId(String mapId) {
            this.mapId = mapId;
        }

        public String getMapPath() {
            return mapPath;
        }

        public void setMapPath(String mapPath) {
            this.mapPath = mapPath;
        }

        public String getLocationTitle() {
            return locationTitle;
        }

        public void setLocationTitle(String locationTitle) {
            this.locationTitle = locationTitle;
        }

        public String getLocationAddress() {
            return locationAddress;
        }

        public void setLocationAddress(String locationAddress) {
            this.locationAddress = locationAddress;
        }

        public String getLocationDetails() {
            return locationDetails;
        }

        public void setLocationDetails(String locationDetails) {
            this.locationDetails = locationDetails;
        }

        public List<Location> getLocation() {
            return location;
        }

        /**
         * Replaces the reference; passing null makes getLocation return null.
         */
        public void setLocation(List<Location> location) {
            this.location = location;
        }

        public String getPrinttype() {
            return printtype;
        }

        public void setPrinttype(String printtype) {
            this.printtype = printtype;
        }
    }

    /**
     * One map point whose latitude, longitude and rotation stay strings; converting them, for
     * example with Double.parseDouble, throws on null or badly formatted text.
     */
    public static class Location  implements Serializable{
        @SerializedName("location_latitude")
        @Expose
        private String locationLatitude;
        @SerializedName("location_longitude")
        @Expose
        private String locationLongitude;
        @SerializedName("rotation")
        @Expose
        private String rotation;

        public String getLocationLatitude() {
            return locationLatitude;
        }

        public void setLocationLatitude(String locationLatitude) {
            this.locationLatitude = locationLatitude;
        }

        public String getLocationLongitude() {
            return locationLongitude;
        }

        public void setLocationLongitude(String locationLongitude) {
            this.locationLongitude = locationLongitude;
        }

        public String getRotation() {
            return rotation;
        }

        public void setRotation(String rotation) {
            this.rotation = rotation;
        }
    }
}
