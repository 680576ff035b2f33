/*
 * Reads the screen's size and orientation, the platform's SDK level and the status bar's state and
 * height; system bar heights come from the platform's own dimension resources through
 * systemDimension, which ScreenUtils also uses.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * The device's screen and system bars. The forms without a context read the library's context.
 */
public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads MiniQbApp.appContext, so that context must be set before this is called.
     */
    public static int getScreenHeight() {
        return getScreenHeight(MiniQbApp.appContext);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }

    /** A window that is not full screen shows the status bar. */
    public static boolean hasStatusBar(Window window) {
        // The window is full screen only when the FLAG_FULLSCREEN bit is set in its layout flags.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    static int systemDimension(String name) {
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when the platform defines no such dimension, so the next line
        // returns 0 instead of asking for a missing resource.
        int id = system.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : system.getDimensionPixelSize(id);
    }
}
