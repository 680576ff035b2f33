package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;

import java.io.File;

/**
 * The library's application state. The host sets appContext before it opens any screen.
 */
public class MiniQbApp {

    public static Context appContext;

    private static MiniQbApp instance;

    /** The position id that the reader's intents carry for the browser package. */
    public static int posId;

    public static MiniQbApp getInstance() {
        if (instance == null) {
            instance = new MiniQbApp();
        }
        return instance;
    }

    /** The value kept for id in the settings file "tbs_config"; "" when none is. */
    public static String getConfigValue(String id) {
        return appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).getString(id, "");
    }

    public static String getChannel(String id) {
        return getConfigValue(id);
    }

    public static String getUrl(String id) {
        return getConfigValue(id);
    }

    /** Whether the browser package's own reader takes ext, from the list under "reader_exts" in "tbs_config". */
    public static boolean isReaderSupported(String ext) {
        return ("," + getConfigValue("reader_exts") + ",").contains("," + ext + ",");
    }

    /** The file's uri for intent (a file: uri here, where no content provider is declared). */
    public static Uri getUriForFile(Context context, File file, Intent intent) {
        return Uri.fromFile(file);
    }

    public static void setIntentData(Context context, Intent intent, File file, String mimeType) {
        intent.setDataAndType(getUriForFile(context, file, intent), mimeType);
    }

    public String getUgInfo() {
        return PageSettings.getInstance(appContext).getUgInfo();
    }

    /** The page that the reader was opened from; the host names none here. */
    public String getCurPageName() {
        return "";
    }

    /** Hands bundle's "intent", with bundle's "extra", to the package. */
    public void openWithPackage(Context context, String packageName, Bundle bundle) {
        Intent intent = new Intent((Intent) bundle.getParcelable("intent"));
        intent.setPackage(packageName);
        intent.putExtra("extra", bundle.getBundle("extra"));
        context.startActivity(intent);
    }

    // The upsell views and dialogs come from the host browser's upsell service, which is not here:
    // each request is logged and answered -1, nothing shown, so the callers take their own paths.

    public int showUg(Context context, String posId, Bundle bundle) {
        return noUg(posId);
    }

    public int showUg(Context context, ValueCallback callback, String posId, Bundle bundle) {
        return noUg(posId);
    }

    public int showUgView(Context context, ValueCallback callback, String posId, Bundle bundle, ValueCallback progress) {
        return noUg(posId);
    }

    public int showUgDialog(Context context, String posId, Bundle bundle) {
        return noUg(posId);
    }

    public int openMenuExtension(Context context, String posId, Bundle bundle) {
        return noUg(posId);
    }

    private static int noUg(String posId) {
        Logger.log("MiniQbApp", "upsell " + posId + ": none");
        return -1;
    }
}
