/*
 * Reads this application's own version code and version name from the package manager, giving 0 or
 * an empty string when the package info can't be read.
 */
package com.vc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PackageHelper {
    private static final String TAG = "PackageHelper";

    /**
     * Returns null when the package is not found, after logging it; both callers turn that into
     * their empty value.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info for " + context.getPackageName(), e);
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        final PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        // From Android P the long version code is read and cast to int, which keeps only its low
        // 32 bits; older releases use the int field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    }

    /** The manifest's versionName, "" when unknown; with full false only its leading numeric part ("1.3.3" of "1.3.3-beta"). */
    public static String getVersionName(Context context, boolean full) {
        final PackageInfo info = getPackageInfo(context);
        final String versionName = info == null || info.versionName == null ? "" : info.versionName;
        if (full) {
            return versionName;
        }
        // Scans from the start while characters are digits or dots, so "v2.0" gives "" and
        // "2.10rc1" gives "2.10".
        int end = 0;
        while (end < versionName.length()
                && (Character.isDigit(versionName.charAt(end)) || versionName.charAt(end) == '.')) {
            end++;
        }
        return versionName.substring(0, end);
    }
}
