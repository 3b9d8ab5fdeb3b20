/*
 * Debug-level logging helper whose output depends on the build type.
 */
package com.misania.lafitah.installer.utils;

import android.util.Log;

import com.misania.lafitah.installer.BuildConfig;

public class LogUtils {

    /**
     * Logs only in debug builds.
     */
    public static void printLog(String tag, String message) {
        if (BuildConfig.DEBUG) Log.d(tag, message);
    }
}
