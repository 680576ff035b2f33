package com.tbscommonbasemodule.tencent.common.utils;

import android.content.Context;

/**
 * Stand-in for the host's sign-in state (an account service that is not here): nobody is signed
 * in, so the login type is empty.
 */
public class LoginUtils {

    public static String getLoginType(Context context) {
        return "";
    }
}
