/*
 * Asks the PackageManager about another package by name, and returns a default instead of throwing
 * when the package is not found.
 */
package com.sytetor.snapcheats.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static boolean isPackageInstalled(Context context, String packageName) {
        //Returns true if the package is installed
        boolean isInstalled = false;
        // NameNotFoundException is caught and ignored, so a package that is not installed yields
        // false.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null) isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    public static String getPackageVersion(Context context, String packageName) {
        //Get the version of the specified package
        String version = "0.0.0";
        // A missing package leaves the default 0.0.0. Otherwise the result is whatever versionName
        // the package reports.
        try {
            PackageInfo displayPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = displayPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }
}
