package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The screen's size and the navigation bar.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils.getScreenHeight(context);
    }

    public static int getNavigationBarHeight() {
        return DeviceUtils.systemDimension("navigation_bar_height");
    }

    /** A window shows the navigation bar unless it hides it. */
    public static boolean hasNavigationBar(Window window) {
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }
}
