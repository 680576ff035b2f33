package com.tbscommonbasemodule.tencent.framework.net.monitor;

import android.content.Intent;

/**
 * Told when the device's network changes.
 */
public interface NetworkCallback {

    /** intent is the system's connectivity broadcast. */
    void onNetworkChanged(Intent intent);
}
