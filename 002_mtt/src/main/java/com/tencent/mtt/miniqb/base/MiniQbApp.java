package com.tencent.mtt.miniqb.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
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

    /** The mid page's own home page, shown over the page in the home view, and its other form. */
    public static final String HOME_URL = "miniqb://home";
    public static final String HOME_URL_ALT = "miniqb://home/";
    public static final String BLANK_URL = "about:blank";
    /** Sent to the host's package, to receivers holding CLOSE_PERMISSION, when the mid page closes. */
    public static final String CLOSE_ACTION = "com.tencent.mtt.miniqb.action.CLOSE";
    public static final String CLOSE_PERMISSION = "com.tencent.mtt.miniqb.permission.CLOSE";

    /** Where the host opened the mid page from. */
    public enum PositionId {
        POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE
    }

    public boolean needsRefresh;

    private TabManager tabManager;

    /** The pages of the mid page, made on first use and dropped by reset. */
    public TabManager getTabManager() {
        if (tabManager == null) {
            tabManager = new TabManager();
        }
        return tabManager;
    }

    public WebViewManager getWebViewManager() {
        return WebViewManager.getInstance();
    }

    /** Forgets the closed mid page's pages; the next page starts afresh, bubble rule included. */
    public void reset() {
        tabManager = null;
        BubbleDisplayChecker.reset();
    }

    /** Leaves the mid page; ask first asks through the quit dialog. */
    public void close(boolean ask) {
        close(true, ask ? "back" : "auto", ask);
    }

    /**
     * Closes the open mid page, sliding it out when animate is set. When ask is set the user is
     * asked first: through the download prompt while a download runs, else the quit dialog.
     */
    public void close(boolean animate, String reason, boolean ask) {
        MidPageView page = AppContext.getInstance().getMidPage();
        if (page == null) {
            return;
        }
        if (!ask) {
            page.closeWithAnimation(reason, animate);
        } else if (DownloadManager.getInstance().isDownloading()) {
            page.showDownloadPrompt();
        } else {
            page.showQuitDialog();
        }
    }

    /** The mid page has closed: the last step of its close, for the log. */
    public void close(String action, String reason) {
        LogUtils.log(action, TextUtils.isEmpty(reason) ? "closed" : "closed: " + reason);
    }

    /** The position id that the reader's intents carry for the browser package. */
    public static int posId;

    /** The id-keyed value of ConfigManager (a setting); "" when none is stored. */
    public static String getConfigValue(String id) {
        String value = ConfigManager.getInstance().getValue(id);
        return value != null ? value : "";
    }

    public static String getChannel(String id) {
        return getConfigValue(id);
    }

    public static String getUrl(String id) {
        return getConfigValue(id);
    }

    /** Whether the browser package's own reader takes ext: the comma list under id "reader_exts". */
    public static boolean isReaderSupported(String ext) {
        return ("," + getConfigValue("reader_exts") + ",").contains("," + ext + ",");
    }

    /** The file's uri for intent (a file: uri here, where no content provider is declared). */
    public static Uri getUriForFile(Context context, File file, Intent intent) {
        return Uri.fromFile(file);
    }

    public String getUgInfo() {
        return PageSettings.getInstance(appContext).getUgInfo();
    }

    /** The page that the reader was opened from; the host names none here. */
    public String getCurPageName() {
        return "";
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

    /** Told when the user shares the current page; the host sets it, none by default. */
    public interface ShareCallback {
        void onShare();
    }

    public static ShareCallback shareCallback;

    /** The mid page's own page, shared as internalShareUrl under the title of the page before it. */
    public static final String internalPageUrl = HOME_URL;
    /** The address shared for the mid page's own page; the host sets it, none by default. */
    public static String internalShareUrl;

    private MidPageWebViewWrapper webViewWrapper;

    /** The wrapper over the web engine, made on first use. */
    public synchronized MidPageWebViewWrapper getWebViewWrapper() {
        if (webViewWrapper == null) {
            webViewWrapper = new MidPageWebViewWrapper();
        }
        return webViewWrapper;
    }
}
