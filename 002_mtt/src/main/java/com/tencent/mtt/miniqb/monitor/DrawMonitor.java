package com.tencent.mtt.miniqb.monitor;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;

/**
 * Notes the first draw of the reader's content, handed to the log.
 */
public class DrawMonitor {

    private static final DrawMonitor INSTANCE = new DrawMonitor();
    private boolean drawn;

    public static DrawMonitor getInstance() {
        return INSTANCE;
    }

    public void onDrawFinished() {
        if (!drawn) {
            drawn = true;
            Logger.log("DrawMonitor", "first_draw " + System.currentTimeMillis());
        }
    }
}
