package com.tencent.mtt.miniqb.base;

import android.content.Context;

/**
 * The library's application state. The host sets appContext before it opens any screen.
 */
public class MiniQbApp {

    public static Context appContext;

    private static MiniQbApp instance;
    private MidPageWebViewWrapper webViewWrapper;

    public static synchronized MiniQbApp getInstance() {
        if (instance == null) {
            instance = new MiniQbApp();
        }
        return instance;
    }

    /** The wrapper over the web engine, made on first use. */
    public synchronized MidPageWebViewWrapper getWebViewWrapper() {
        if (webViewWrapper == null) {
            webViewWrapper = new MidPageWebViewWrapper();
        }
        return webViewWrapper;
    }
}
