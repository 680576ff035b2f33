package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

/**
 * Sets the orientation that a library screen asks of the host's activity.
 */
public class OrientationHelper {

    private static final OrientationHelper INSTANCE = new OrientationHelper();

    public static OrientationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks activity for orientation (an ActivityInfo.SCREEN_ORIENTATION_ value) on behalf of the
     * screen numbered owner.
     */
    public void lockOrientation(Activity activity, int orientation, int owner) {
        LogUtils.log("OrientationHelper", "screen " + owner + " asks for orientation " + orientation);
        activity.setRequestedOrientation(orientation);
    }
}
