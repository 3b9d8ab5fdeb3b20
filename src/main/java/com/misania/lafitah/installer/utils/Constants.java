/*
 * Holds shared string and integer constants plus one enum, with no behaviour or state beyond these
 * fixed values.
 */
package com.misania.lafitah.installer.utils;

public class Constants {

    /**
     * Two values that tell image items given as a URL apart from those given as a file.
     */
    public enum ImageAdapterType {
        TYPE_ITEM_URL,
        TYPE_ITEM_FILE
    }

    public static String BROADCAST_ACTION = "com.misania.signpost.installer.BROADCAST_NOTIFICATION";
    public static final String DEBUG_TOPIC_MESSAGE = "version_update_demo";
    public static final String RELEASE_TOPIC_MESSAGE = "version_update_live";
    public static final String SHARED_PREF = "sharedPref";
    public static final String SHARED_PREF_URL = "sharedPref_url";
    public static final String PREF_BASE_URL = "baseUrl";
    public static final String USER_INFO = "userInfo";
    public static final String VERSION_INFO_KEY = "version_info";
    public static final String DEVICE_OS = "android";
    /**
     * Each push type string differs from the matching order string below, for example
     * install_order against get, so one set cannot stand in for the other.
     */
    public static final String PUSH_TYPE_INSTALLATION = "install_order";
    public static final String PUSH_TYPE_REINSTALL = "reinstall_order";
    public static final String PUSH_TYPE_UPDATE = "appupdate";
    public static final String PUSH_TYPE_REMOVAL = "removal_order";
    public static final String PUSH_TYPE_RESKIN = "reskin_order";
    public static final String PUSH_TYPE_ALIGNMENT = "alignment_order";
    public static final String PREF_NOTIFICATION_COUNT = "notifi_count";
    public static final String ORDER_NEW = "get";
    public static final String ORDER_REINSTALL = "reinstall";
    public static final String ORDER_REMOVAL = "remove";
    public static final String ORDER_RESKIN = "reskin";
    public static final String ORDER_ALIGNMENT = "alignment";
    /**
     * The four view codes are distinct values 1 to 4, so each one marks a single view state when
     * compared or switched on.
     */
    public static final int VIEW_PROGRESSBAR = 1;
    public static final int VIEW_RECYCLERVIEW = 2;
    public static final int VIEW_ERRORVIEW = 3;
    public static final int VIEW_DETAIL = 4;
}
