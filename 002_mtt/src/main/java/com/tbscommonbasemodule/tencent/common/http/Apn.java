/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, looked
 * up through MiniQbApp.appContext on every call, so that context must be set before either method
 * is used. A missing manager or no active network counts as not connected.
 */
package com.tbscommonbasemodule.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * The device's network state, read through the library's context.
 */
public class Apn {

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** Connected, over Wi-Fi. */
    public static boolean isWifiMode() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) MiniQbApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
