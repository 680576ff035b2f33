package com.tencent.mtt.miniqb.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;

import java.io.File;

/**
 * The library's application state. The host sets appContext before it opens any screen.
 */
public class MiniQbApp {

    public static Context appContext;

    /** The browser package that the screens hand files and pages to. */
    public static final String QB_PACKAGE = "com.tencent.mtt";
    public static final DownloadConfig downloadConfig = new DownloadConfig();
    private static final MiniQbApp INSTANCE = new MiniQbApp();

    public static MiniQbApp getInstance() {
        return INSTANCE;
    }

    public static boolean isQbInstalled() {
        return PackageUtils.getPackageInfo(QB_PACKAGE, appContext, 0) != null;
    }

    /** Starts the browser package. */
    public void open(Context context) {
        openWithPackage(context, QB_PACKAGE, null);
    }

    /**
     * Hands bundle's "intent" (else the package's start) to the package, with the entries of its
     * "extra" bundle.
     */
    public void openWithPackage(Context context, String packageName, Bundle bundle) {
        Intent intent = bundle != null ? (Intent) bundle.getParcelable("intent") : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(packageName);
        if (bundle != null && bundle.getBundle("extra") != null) {
            intent.putExtras(bundle.getBundle("extra"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("MiniQbApp", "no activity of " + packageName + " for " + intent);
        }
    }

    /** Gives the intent the file, as a file URI, and its type. */
    public static void setIntentData(Context context, Intent intent, File file, String mimeType) {
        intent.setDataAndType(Uri.fromFile(file), mimeType);
    }

    /** Where the browser package is downloaded from. */
    public static class DownloadConfig {

        public String getDownloadUrl() {
            return DownloadManager.getInstance().getStatKey(DownloadManager.QB_URL_ID);
        }
    }

    private MidPageWebViewWrapper webViewWrapper;

    /** The wrapper over the web engine, made on first use. */
    public synchronized MidPageWebViewWrapper getWebViewWrapper() {
        if (webViewWrapper == null) {
            webViewWrapper = new MidPageWebViewWrapper();
        }
        return webViewWrapper;
    }
}
