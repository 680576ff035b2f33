package com.tencent.mtt.miniqb.base;

import android.content.Context;

/**
 * The library's application state. The host sets appContext before it opens any screen.
 */
public class MiniQbApp {

    public static Context appContext;
}
