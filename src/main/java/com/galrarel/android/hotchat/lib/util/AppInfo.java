/*
 * Keeps the package's version code and name in static fields that init fills from the
 * PackageManager; before init, or when the lookup fails, the getters return 0 and an empty string.
 */
package com.galrarel.android.hotchat.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed package's version, read once by init.
 */
public class AppInfo {

    private static int versionCode;
    private static String versionName = "";

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            // A null name leaves the empty default in place, so getVersionName never returns null.
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppInfo", e.toString());
        }
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }
}
