package com.misania.lafitah.installer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * True only when every permission is granted.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // No permissions at all counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns before the user answers, so do not count on the permission until the result
        // arrives.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Lets whichever app handles the intent (e.g. the camera) read and write uri.
     */
    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        // Every activity that can answer is granted up front. A uri carried only in an extra, such
        // as the camera's output, may not be covered by the intent's flags.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }
}
