package com.tencent.mtt.miniqb.basemodule.utils;

import android.util.Log;

/**
 * The library's log, written to the platform log.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
