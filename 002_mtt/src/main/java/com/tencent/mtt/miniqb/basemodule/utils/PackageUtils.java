package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Other apps on the device.
 */
public class PackageUtils {

    /** The installed package's info, or null when the package is not on the device. */
    public static PackageInfo getPackageInfo(String packageName, Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
