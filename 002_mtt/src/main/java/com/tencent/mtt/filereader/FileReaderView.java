/*
 * Shows one document inside a full-window dialog. The constructor reads the launch parameters
 * (flag bits, menu JSON, style, title), builds the title bar, the toolbar and the content frame,
 * and then takes one of three paths: an unsupported-format menu, an mp3 player, or a ReaderBridge
 * opened through openFileInReader. The reader reports back through onCallBackAction, and its
 * action codes drive the selection menus, upgrade prompts, find results and password entry.
 * Toolbar and menu clicks either hand the document to an external browser package through a
 * "com.tencent.QQBrowser.action.sdk.document" intent or offer a chooser of other apps. A path can
 * be a plain string or a JSON object with "path" and "ext" keys, which is why it is read through
 * getFilePathFromJson, getFileExt and getFileName. openType, set by setRequestState, tells
 * installListener what to do once an install finishes, and dismiss releases the child views and
 * sets context to null.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.task.BackgroundTaskExecutor;
import com.tbscommonbasemodule.tencent.common.utils.LoginUtils;
import com.tencent.mtt.external.reader.utils.ClipboardManagerAdapter;
import com.tencent.mtt.filereader.music.MusicPlayer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.ui.menu.FileExtractFailedMenu;
import com.tencent.mtt.miniqb.base.ui.menu.FileImageScanView;
import com.tencent.mtt.miniqb.base.ui.menu.FileReaderMenu;
import com.tencent.mtt.miniqb.base.ui.menu.MenuBundleBuilder;
import com.tencent.mtt.miniqb.base.ui.menu.MenuDialog;
import com.tencent.mtt.miniqb.base.ui.menu.NewInstallMenu;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeMenu;
import com.tencent.mtt.miniqb.base.ui.menu.ZipDetailMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.FileOpenReporter;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.ToastUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ShareChooserCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ShareChooserDialog;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.basemodule.utils.ScreenUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.core.DownloadClickHandler;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.monitor.DrawMonitor;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.LoadingLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ReaderAnimListener;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that shows one file, given as a path plus launch parameters, and receives reader
 * callbacks through ReaderBridge.ReaderCallback.
 *
 * Dialog hosting the file reader: title bar, toolbar and content area, plus the "send to" and
 * "open with" hand-off to other apps.
 */
public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback, FindDialog.FindCallback {

    /**
     * Plain holder for three strings. The constructor takes value before extra, which is the
     * reverse of the field order, so callers must pass (name, value, extra).
     */
    public static class ItemInfo {
        public String name;
        public String extra;
        public String value;

        public ItemInfo(String name, String value, String extra) {
            this.name = name;
            this.extra = extra;
            this.value = value;
        }
    }

    /**
     * Lowercase extensions that isPlainTextFile matches after lowercasing its input.
     * applyBackground gives files with these extensions the same white reader background as "txt".
     */
    private static final String[] SUPPORTED_EXTENSIONS = { "ini", "log", "bat", "php", "js", "lrc" };
    private final String fileOpPrefix = "miniqb_fileoperation";
    private final String noSample1Id = "miniqb_fileoperation_nosample1";
    private final String noSample2Id = "miniqb_fileoperation_nosample2";
    /**
     * Bundle built by the last openFileInReader call (path, extension, temp dir, content height).
     * The 5012 callback hands it back to the reader together with the banner view.
     */
    Bundle savedState = null;
    /**
     * Set true in showUgView once showUg returns a non-negative result. createLoadingView and the
     * ug view callback do nothing until it is true.
     */
    private boolean isLoadingFinished = false;
    /**
     * Read from PageSettings in showUgView. When false, the toolbar is attached at once. When
     * true, the toolbar waits for the ug callback or for the 2000 ms timeout, either of which
     * reaches doUgCallback.
     */
    private boolean canShowLoading = false;
    /**
     * Start time for the "ug_cost_time" value that doUgCallback reports. showUgView sets it.
     */
    private long lastClickTime = 0L;
    /**
     * Start time for the cost that reportUgTime reports. showUgView sets it, and the reader's 5071
     * callback sets it again.
     */
    private long lastPageTime = 0L;
    /**
     * One reusable runnable for every edit or click notification. Callers set actionType (and
     * sometimes params), remove any pending copy, then post it 16 ms later, so a burst of requests
     * runs only the last one.
     */
    CommonNotifyRunnable fileInfo = new CommonNotifyRunnable();
    private final int themeId = 706;
    private int touchStartX = 0;
    private int touchStartY = 0;
    private float scaleFactor = 1.0F;
    /**
     * Last click position in unscaled pixels, kept between calls so ruleToShowUGInClickAndClick
     * can measure how far the next click lands from it.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Time of the previous counted click. Setting it to 0 makes the next time gap equal the whole
     * epoch time, so that click can never complete a click-and-click pair.
     */
    private long clickTimestamp = 0L;
    /**
     * UG view shown above a long-press selection. It is moved while the selection changes and
     * removed when progress starts or the selection ends.
     */
    private View mUgView = null;
    /**
     * True while a long-press selection is active. It stops the click-and-click UG from showing
     * and, on focus return, can trigger action 33 in onSelectChanged.
     */
    private boolean isSelectMode = false;
    /**
     * Padding and margin added below the selection's bottom edge when the long-click UG view would
     * overlap the title bar above the selection.
     */
    int mOffsetTop = ResourceUtils.getDimensionPixelSize("reader_content_select_view_padding");
    int mOffsetBottom = ResourceUtils.getDimensionPixelSize("reader_content_select_view_margin");
    /**
     * Set after showUgInClickAndClick requests a view, cleared when the window regains focus.
     * While set, CommonNotifyRunnable skips the click-and-click rule.
     */
    private boolean hasUgView = false;
    /**
     * Progress strip view delivered by a UG callback (tag "progress"). It is removed when a
     * progress bundle reports "progress" false.
     */
    private View mProgressView = null;
    /**
     * True between a progress view arriving and its end being reported. It is forwarded to UG
     * requests as "ug_progressing".
     */
    private boolean isDragging = false;
    /**
     * Removed from the layout and cleared by showUgInLongClick and by CommonNotifyRunnable for
     * action type 3.
     */
    private View dragView = null;

    /**
     * Which image action the user picked last: 3043 or 3044. The 307 bitmap callback in
     * onCallBackAction reads it to decide between showing and saving the image, then resets it to
     * -1.
     */
    private int activePointerId = -1;

    /**
     * Time the image long-click menu was shown. hideLongClickImgView leaves the menu alone for the
     * first 1000 ms after this.
     */
    private long dragStartTime = 0L;
    /**
     * Current document, possibly a JSON string. navigateToFile replaces it, and the reader, MIME
     * lookups and window flags read it.
     */
    private String filePath;
    /**
     * Path exactly as passed to the constructor and never reassigned here. Menu intents, reports,
     * the exit token and the UG bundles use it.
     */
    private String filePath2;
    /**
     * Context given to initView. dismiss sets it to null, and several callbacks check for null
     * before doing anything.
     */
    Context context;
    Context appContext;
    ToolBarView toolBar;
    /**
     * Title bar panel: back button, title, more button and visible height. initView creates and
     * configures it.
     */
    TitleBarPanel adController;
    /**
     * Bridge to the document engine. isFindSupported or openFileInReader create it lazily, and
     * resetState releases it and sets it to null before a reopen.
     */
    private ReaderBridge controller;
    MenuDialog menuDialog;
    LinearLayout contentLayout;
    FrameLayout contentLayout2;
    /**
     * Raw launch parameters. buildReaderBundle reads them again whenever the document is handed to
     * the external browser, unless flag bit 1 is set.
     */
    private Map<String, String> launchParams = null;
    /**
     * Optional JSON from menuData "thirdCtx". It is attached as a string extra to every
     * ReaderSdkMenuClicked intent.
     */
    JSONObject thirdContext = null;
    /**
     * Explicit target for ReaderSdkMenuClicked intents, built only when menuData has both pkgName
     * and className.
     */
    ComponentName componentName = null;
    /**
     * From menuData "broadcast". True sends menu clicks with sendBroadcast, false starts them as
     * activities.
     */
    boolean sendAsBroadcast = false;
    /**
     * Extra key under which dismiss sends the document token.
     */
    private String exitBroadcastAction = "filereader_exit_broadcast_data";
    /**
     * Permission that receivers of the exit broadcast must hold.
     */
    private String messagePermission = "com.tencent.mm.permission.MM_MESSAGE";
    /**
     * Action of the broadcast that dismiss sends to the host package.
     */
    private String miniqbCallbackAction = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
    private int initialScrollY;
    /**
     * resetState sets it to false. isInteractionBlocked treats false as blocked, so 5001 and 5002
     * then show or hide the bars.
     */
    boolean dismissed = false;
    private View currentPageView = null;
    ReaderLoadingView loadingView2 = null;
    boolean canShowFlag = true;
    /**
     * Root container set as the dialog content. It holds contentLayout (id 101) plus overlays such
     * as the preview, install and feedback pages, and its close animation ends in closeReader.
     */
    private ReaderContainer contentContainer = null;
    /**
     * Top-right popup menu holding menu items, show flags, style and colour. The constructor swaps
     * in an ExtendedMenu for archive files.
     */
    private PopupMenu featureConfig = null;
    /**
     * Read by isInteractionBlocked. resetState clears it, and no shown code sets it true.
     */
    private boolean isLocked = false;
    private boolean pendingRefresh = false;
    private String reqFeatureIdKey = "REQ_FEATURE_ID";
    /**
     * Find bar bound through bindView. close() sets it to null, after which the 6000 and 5042
     * match updates are dropped.
     */
    private FindBar findBar = null;
    private boolean isFullScreen = false;
    private boolean hasCustomFlag = false;
    /**
     * Parsed from the "style" launch parameter and published to ThemeConfig.currentStyle by
     * applyStyle.
     */
    int themeStyle = 0;
    Bitmap backgroundBitmap = null;
    Map<String, String> extraParams = null;
    private String titleOverride = "";
    /**
     * Set by setToolbarShown, cleared by finishPptPlayback and resetState. While true: the popup
     * menu uses type 101, back finishes playback, and rotating to portrait finishes playback.
     */
    boolean closedFlag = false;
    /**
     * Null until doUgCallback first runs. It then holds whether a ug view was attached. Once
     * non-null, later doUgCallback and createLoadingView calls return at once.
     */
    Boolean cachedFlag = null;
    private FileInfoHelper fileInfoHelper;
    private MusicPlayer musicPlayer = null;
    /**
     * Set by setRequestState. installListener reads it when an install finishes: -1 does nothing,
     * 0 opens the document by file type, 1 reopens it in the reader, 2 opens it in edit mode and
     * closes.
     */
    private int openType = -1;
    /**
     * Download stat listener. closeReader blanks its keys and unregisters it.
     */
    private QBDownloadListenerImp downloadListener = null;
    QBLinearLayout rootLayout = null;
    private boolean closing = false;
    private boolean isBarAnimating = false;
    /**
     * Registered with the download manager and the install menus. Its reaction to a finished
     * install depends on openType and, for 0, on the window flag value of the current extension.
     */
    private DownloadTaskListener installListener = new DownloadTaskListener() {
        @Override
        public boolean onInstallFinished() {
            // Only the flag-8 branch sets this. In the final else branch it is still -1, so
            // startQBForThisDocument adds no REQ_FEATURE_ID there.
            int resultCode = -1;
            // When the new browser is supported, the current install menu refreshes its items
            // first.
            if (PageSettings.getInstance(context).isNewQbSupported())
                if (currentMenu != null)
                    currentMenu.refreshItems();
            LogUtils.d("FileReaderView", "onInstallFinished mOpenType: " + openType);
            Log.i("FileReaderView", "onInstallFinished mOpenType: " + openType);
            if (openType != -1) {
                if (openType == 0) {
                    // getWindowFlags maps the extension to one value, so each branch picks the
                    // feature id for one file family. For example a pdf gives 16384 and feature id
                    // 4012.
                    if (getWindowFlags() == 8) {
                        startQBForThisDocument(false, 4012, false, null);
                        resultCode = 4012;
                    } else if (getWindowFlags() == 16384) {
                        startQBForThisDocument(false, 4012, false, null);
                    } else if (getWindowFlags() == 4096) {
                        startQBForThisDocument(false, 4013, false, null);
                    } else if (getWindowFlags() == 8192) {
                        startQBForThisDocument(false, 4013, false, null);
                    } else if (getWindowFlags() == 2048) {
                        startQBForThisDocument(false, 4020, false, null);
                    } else if (getWindowFlags() == 512) {
                        startQBForThisDocument(false, 4014, false, null);
                    } else if (getWindowFlags() == 1024) {
                        // For 1024 the document stays in this reader: action 5036 goes to the
                        // bridge and the toolbar refresh is posted to the main looper.
                        controller.doAction(Integer.valueOf(5036), null, null);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (toolBar != null)
                                    toolBar.refresh();
                            }
                        });
                    } else {
                        boolean bool;
                        // For archives with new-browser support the reader stays open (autoClose
                        // false). Every other case closes it after the hand-off.
                        if ((PageSettings.getInstance(context).isNewQbSupported()) && (isArchiveExt(filePath))) {
                            reportStatEvent("miniqb_file_zip", "QBInstall_ok", getFilePathFromJson(filePath2));
                            bool = false;
                        } else {
                            if (isArchiveExt(filePath))
                                reportStatEvent("miniqb_file_zip", "QBInstall_ok_old", getFilePathFromJson(filePath2));
                            bool = true;
                        }
                        startQBForThisDocument(false, resultCode, bool, null);
                    }
                } else if (openType == 2) {
                    // openType 2 asks for edit mode (collect true, feature 4020) and closes the
                    // reader.
                    startQBForThisDocument(true, 4020, true, null);
                } else if (openType == 1) {
                    // openType 1 reopens the same file in this reader.
                    restartReader();
                }
                return true;
            }
            return true;
        }

        public boolean onInstalling() {
            return false;
        }

        public boolean onUninstallFinished() {
            return false;
        }
    };
    /**
     * Placeholder menu text until fetchQbApkVersion fills in the date and version.
     */
    private String menuHint = ("更新时间:" + "获取中" + "     |" + "应用版本:" + "获取中");
    private String appVersion = "获取中";
    /**
     * Date part shown by showZipMenu. It keeps the placeholder if the fetch fails.
     */
    private String pendingHint = "获取中";

    /**
     * The call order in this constructor matters. parseMenuData writes into featureConfig,
     * applyStyle reads pendingFlag and colours featureConfig, and initView reads titleOverride,
     * featureConfig and the flag bits.
     */
    public FileReaderView(Context context, String path, Map<String, String> params) {
        super(context, android.R.style.Theme_Light);
        filePath = path;
        // filePath2, sourceFilePath and file_path_no_param keep the launch path after
        // navigateToFile changes filePath.
        filePath2 = path;
        sourceFilePath = file_path_no_param = path;
        launchParams = params;
        LogUtils.d("FileReaderView", "FileReaderView() context: " + context);
        // param_flag is a decimal bit set. For example "3" sets both bit 1 and bit 2. A
        // non-numeric value is ignored and pendingFlag stays 0.
        if ((params != null) && (params.containsKey("param_flag"))) {
            String paramFlag = params.get("param_flag");
            try {
                pendingFlag = Integer.parseInt(paramFlag);
            } catch (Exception e1) {
            }
            LogUtils.d("FileReaderView", "FileReaderView(),mThirdFlag=" + pendingFlag);
        }
        // Replaces the file name in the title here and again in restartReader.
        if ((params != null) && (params.containsKey("topbar_title")))
            titleOverride = params.get("topbar_title");

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.d("FileReaderView", "onShow dialog:" + dialog);
            }
        });
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // The extension is recorded before any view is built.
        ReportHelper.getInstance().setFileType(getFileExt(path));

        // Archives get an ExtendedMenu. This has to happen before parseMenuData, which stores its
        // items into whichever menu is in featureConfig.
        featureConfig = new PopupMenu(context);
        if (isArchiveExt(filePath)) {
            featureConfig = new ExtendedMenu(context);
        }
        parseMenuData(params);
        applyStyle(params);
        initView(context, params);
        // Starts a background request. Its result updates menuHint and currentMenu later.
        fetchQbApkVersion();
        LogUtils.d("miniqb", "isOpenfromWxFloatWindow:" + hasFlagBit2() + ",mThirdFlag=" + pendingFlag);
        // Bit 2 of param_flag triggers an extra behaviour report.
        if (hasFlagBit2()) {
            reportBehaviorIfEnabled("BCYU0005_");
        }
    }

    // Fetches the latest browser package info in the background and shows its date and version in the menu.
    private void fetchQbApkVersion() {
        BackgroundTaskExecutor.execute(new BackgroundTaskExecutor.Task() {
            @Override
            public void run() {
                HttpURLConnection localHttpURLConnection1 = null;
                try {
                    // Requests the info URL from PageSettings with 10 s connect and read timeouts.
                    URL localURL = new URL(PageSettings.getInstance(context).getQbApkInfoUrl());
                    HttpURLConnection localHttpURLConnection2 = (HttpURLConnection) localURL.openConnection();
                    localHttpURLConnection1 = localHttpURLConnection2;

                    localHttpURLConnection2.setConnectTimeout(10000);
                    localHttpURLConnection2.setReadTimeout(10000);
                    localHttpURLConnection2.setRequestMethod("GET");
                    localHttpURLConnection2.setRequestProperty("Content-Type", "text/html");
                    InputStream input;
                    // When the stream cannot be opened, the error body is read instead. Any parse
                    // failure below is caught by the outer catch.
                    try {
                        input = localHttpURLConnection2.getInputStream();
                    } catch (Exception localException2) {
                        input = localHttpURLConnection2.getErrorStream();
                    }
                    localHttpURLConnection2.connect();
                    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(input));
                    StringBuffer localStringBuffer = new StringBuffer();
                    String line;
                    while ((line = localBufferedReader.readLine()) != null) {
                        localStringBuffer.append(line);
                        localStringBuffer.append("\n");
                    }
                    JSONObject localJSONObject = new JSONObject(localStringBuffer.toString());
                    String[] urlParts = localJSONObject.getString("downurl").split("qqbrowser_");
                    String[] versionParts = urlParts[1].split("_");
                    String versionName = versionParts[0];
                    String version = versionName.substring(0, versionName.lastIndexOf("."));

                    // Date: take the text after "GA_" up to the next underscore, then format its
                    // first eight digits abcdefgh as abcd/ef/gh.
                    String date = localJSONObject.getString("downurl").split("GA_")[1];

                    String[] dateParts = date.split("_");

                    String dateDigits = dateParts[0];
                    date = dateDigits.substring(0, 4) + "/" + dateDigits.substring(4, 6) + "/" + dateDigits.substring(6, 8);

                    // These fields are written from the background task. currentMenu, if already
                    // shown, gets the new text directly.
                    appVersion = version;
                    pendingHint = date;
                    menuHint = ("更新时间:" + date + "|" + "应用版本:" + version);
                    if (currentMenu != null) {
                        currentMenu.setUpdateInfo(menuHint);
                    }
                } catch (Exception localException3) {
                    Log.d("FileReaderView", "qbApkVersionIsNew error", localException3);
                } finally {
                    // The connection is released whether parsing succeeded or not.
                    if (localHttpURLConnection1 != null)
                        localHttpURLConnection1.disconnect();
                }
            }
        });
    }

    /**
     * Fills featureConfig from the menuData JSON, then applies the saved show flag. Any parse
     * failure returns early, and then the saved flag is not applied.
     */
    private void parseMenuData(Map<String, String> params) {
        try {
            if (params != null && params.containsKey("menuData")) {
                // Show flag passed to setMenuItems. It stays -1 when "itemShowFlag" is missing.
                int i = -1;
                String menuDataStr = params.get("menuData");
                JSONObject menuData = new JSONObject(menuDataStr);
                JSONArray menuItems = null;
                String pkgName = null;
                String className = null;
                // The three reads share one try. A missing pkgName or className therefore also
                // leaves menuItems null.
                try {
                    pkgName = menuData.getString("pkgName");
                    className = menuData.getString("className");
                    menuItems = menuData.getJSONArray("menuItems");
                } catch (Exception e) {
                    // Ignored
                }
                try {
                    if (!menuData.isNull("broadcast")) {
                        sendAsBroadcast = menuData.getBoolean("broadcast");
                    }
                } catch (Exception e) {
                }
                try {
                    if (!menuData.isNull("thirdCtx")) {
                        thirdContext = menuData.getJSONObject("thirdCtx");
                    }
                    if (!menuData.isNull("itemShowFlag")) {
                        i = menuData.getInt("itemShowFlag");
                    }
                } catch (Exception e) {
                    // Ignored
                }
                // A component is built only when both names are present. Otherwise the menu
                // intents go out with no explicit target.
                if (pkgName != null && className != null) {
                    componentName = new ComponentName(pkgName, className);
                }
                featureConfig.setMenuItems(menuItems, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Also runs when params is null or lacks menuData. Only a positive saved flag overrides
        // the menu's show flag.
        int i = PageSettings.getInstance().getPreMenuShowFlag();
        LogUtils.d("FileReaderView", "FileReaderView():preMenuShowFlag: " + i);
        if (i > 0) {
            featureConfig.setShowFlag(i);
        }
    }

    @Override
    protected void onStart() {
        LogUtils.d("FileReaderView", "onStart");
    }

    @Override
    protected void onStop() {
        LogUtils.d("FileReaderView", "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d("FileReaderView", "onWindowFocusChanged hasFocus:" + hasFocus);

        // Focus changes feed the selection logic: regaining focus may end the selection and clears
        // hasUgView.
        onSelectChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        LogUtils.d("FileReaderView", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d("FileReaderView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Builds a new listener each time the top-right menu opens. Each click dismisses the popup
     * first, then dispatches on the item's view id.
     */
    View.OnClickListener getMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                featureConfig.dismiss();
                boolean bool = false;
                // A view whose tag is the view itself marks a click that should also send the DNAB
                // user-behaviour keys.
                if (view.getTag() == view)
                    bool = true;
                LogUtils.d("FileReaderView", "createMenuListener:id=" + view.getId());
                switch (view.getId()) {
                    case 1048576: {
                        FileReaderView.this.showPreviewView();
                        break;
                    }
                    case 524288: {
                        FileReaderView.this.showInstallView();
                        break;
                    }
                    case 16777216: {
                        if (bool)
                            reportUserBehavior("DNAB25_");
                        shareFileDefault();
                        break;
                    }
                    case 2097152: {
                        showUpgradeQBView();
                        break;
                    }
                    case 131072: {
                        openDefault();
                        break;
                    }
                    case 64: {
                        // Ids 64 and 32 go through onCallBackAction as 5049 with action_type 1 or
                        // 0, which ends in a posted CommonNotifyRunnable.
                        Bundle localBundle2 = new Bundle();
                        localBundle2.putInt("action_type", 1);
                        onCallBackAction(Integer.valueOf(5049), localBundle2, null);
                        break;
                    }
                    case 32: {
                        Bundle localBundle1 = new Bundle();
                        localBundle1.putInt("action_type", 0);
                        onCallBackAction(Integer.valueOf(5049), localBundle1, null);
                        break;
                    }
                    case 16: {
                        DownloadManager.getInstance().startQbDownload();
                        break;
                    }
                    case 262144: {
                        finishPptPlayback();
                        break;
                    }
                    // Any other id belongs to the host. It is reported, then forwarded as a
                    // ReaderSdkMenuClicked intent carrying the id, the launch path and thirdCtx.
                    default: {
                        // The two item-label checks only decide which behaviour report is sent for
                        // this click.
                        if (featureConfig.hasItem("浮窗", true)) {
                            if (bool)
                                reportUserBehavior("DNAB26_");
                            reportBehaviorIfEnabled("BCYU0002_");
                        } else if (featureConfig.hasItem("取消浮窗", true)) {
                            if (bool)
                                reportUserBehavior("DNAB26_");
                            reportBehaviorIfEnabled("BCYU0006_");
                        }
                        try {
                            Intent localIntent = new Intent("ReaderSdkMenuClicked");
                            localIntent.setComponent(componentName);
                            localIntent.putExtra("menuId", view.getId());
                            localIntent.putExtra("filePath", getFilePathFromJson(filePath2));
                            if (thirdContext != null) {
                                localIntent.putExtra("thirdCtx", thirdContext.toString());
                                LogUtils.d("FileReaderView", "thirdCtx: " + thirdContext.toString());
                            }
                            // The delivery mode comes from menuData "broadcast". Failures are
                            // logged and the click is dropped.
                            if (sendAsBroadcast)
                                context.sendBroadcast(localIntent);
                            else
                                context.startActivity(localIntent);
                        } catch (Exception e1) {
                            LogUtils.d("FileReaderView", "menu: " + view.getId() + "handled with error!!!");
                        }
                    }
                }
            }
        };
    }

    /**
     * Creates the bridge when none exists, so openFileInReader then reuses it. Returns true only
     * when the engine answers action 311 with findSupport true. Any exception gives false.
     */
    public boolean isFindSupported(Context context) {
        try {
            Bundle result = new Bundle();
            if (controller == null) {
                controller = new ReaderBridge(context, this);
            }
            controller.doAction(Integer.valueOf(311), null, result);
            if (result.containsKey("findSupport") && result.getBoolean("findSupport")) {
                return true;
            }
        } catch (Exception e1) {
        }
        return false;
    }

    /**
     * Same intent as the default branch of getMenuClickListener, without the behaviour reports.
     * Errors are swallowed.
     */
    public void sendMenuClick(int menuId) {
        try {
            Intent localIntent = new Intent("ReaderSdkMenuClicked");
            localIntent.setComponent(componentName);
            localIntent.putExtra("menuId", menuId);
            localIntent.putExtra("filePath", getFilePathFromJson(filePath2));
            if (thirdContext != null) {
                localIntent.putExtra("thirdCtx", thirdContext.toString());
            }
            if (sendAsBroadcast)
                context.sendBroadcast(localIntent);
            else
                context.startActivity(localIntent);
        } catch (Exception e1) {
        }
    }

    private void shareFileDefault() {
        shareFile((String) null, (String) null);
    }

    /**
     * Sends the file with ACTION_SEND. Null arguments fall back to fixed package and class names
     * when the host package matches the checked prefix.
     */
    public void shareFile(String packageName, String className) {
        Intent localIntent = new Intent();
        try {
            String ext = getFileExt(filePath);
            String mimeType = resolveMimeType(ext, "*/*");
            if ("*/*".equals(mimeType)) {
                mimeType = mimeForExtension(ext);
            }
            LogUtils.d("MINIQBfile", "sendFile:type=" + mimeType + ",path=" + filePath);
            if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                if (className == null) {
                    className = "com.tencent.mm.ui.tools.ShareImgUI";
                }
                if (packageName == null) {
                    packageName = "com.tencent.mm";
                }
                // This one package is targeted by package only, so the system picks its activity.
                // Any other package gets an explicit class.
                if ("com.tencent.wework".equals(packageName)) {
                    localIntent.setPackage(packageName);
                } else {
                    localIntent.setClassName(packageName, className);
                }
                StatManager.getInstance().report("AHNG882");
            } else {
                StatManager.getInstance().report("AHNG883");
            }
            localIntent.setAction("android.intent.action.SEND");
            localIntent.setType(mimeType);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The file is checked after the intent is built. A missing file shows a toast and
            // nothing is started.
            String path = getFilePathFromJson(filePath);
            File file = new File(path);
            if (!file.exists()) {
                ToastUtils.show("no file", 0);
                return;
            }
            localIntent.putExtra("android.intent.extra.STREAM", MiniQbApp.getUriForFile(context, file, localIntent));
            context.startActivity(localIntent);
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtils.d("MINIQBfile", "sendFile:" + e1.getMessage());
        }
        LogUtils.d("MINIQBfile", "sendFile end");
    }

    private int titleBarHeight;
    QBTextView loadingView = null;

    private static String mimeForExtension(String ext) {
        return "chm".equals(ext) ? "text/plain" : "epub".equals(ext) ? "application/epub" : "*/*";
    }

    /**
     * Platform MIME type for the extension, or fallback when the extension is empty or unknown. For
     * example "pdf" gives "application/pdf" and "" gives fallback.
     */
    static String resolveMimeType(String ext, String fallback) {
        String mimeTypeFromExtension;
        return (TextUtils.isEmpty(ext) || (mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)) == null || TextUtils.isEmpty(mimeTypeFromExtension)) ? fallback : mimeTypeFromExtension;
    }

    /**
     * ACTION_SEND intent for the current file. Returns null when the path is empty or the file
     * does not exist.
     */
    private Intent createShareIntent() {
        if (!TextUtils.isEmpty(this.filePath)) {
            String filePathFromJson = getFilePathFromJson(this.filePath);
            File file = new File(filePathFromJson);
            if (file.exists()) {
                Intent intent = new Intent();
                String fileExt = getFileExt(this.filePath);
                String resolveMimeType = resolveMimeType(fileExt, "*/*");
                if ("*/*".equals(resolveMimeType)) {
                    resolveMimeType = mimeForExtension(fileExt);
                }
                intent.setAction("android.intent.action.SEND");
                intent.setType(resolveMimeType);
                intent.putExtra("android.intent.extra.STREAM", MiniQbApp.getUriForFile(this.context, file, intent));
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
            return null;
        }
        return null;
    }

    /**
     * Drops resolve entries whose package name occurs anywhere in the concatenated excluded names.
     * For example with ["com.a.b"], both "com.a.b" and "com.a" are dropped. A null input list or
     * excluded list returns the input unchanged.
     */
    List<ResolveInfo> filterResolveInfos(List<ResolveInfo> list, List<String> excludedPackages) {
        if (excludedPackages == null || list == null) {
            return list;
        }
        ArrayList arrayList = new ArrayList();
        String excluded = "";
        for (int i = 0; i < excludedPackages.size(); i++) {
            excluded = excluded + excludedPackages.get(i);
        }
        for (int i = 0; i < list.size(); i++) {
            if (!excluded.contains(list.get(i).activityInfo.packageName)) {
                arrayList.add(list.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Mode -1 is neither send (5) nor the menu-extension path (6), so this always shows the
     * view-intent chooser.
     */
    private void openDefault() {
        openThirdParty(null, -1);
    }

    /**
     * Mode 5 builds an ACTION_SEND intent; any other mode builds a view intent through
     * buildViewIntent. 6 may divert to the menu extension. excludedPackages names packages to
     * hide from the chooser.
     */
    public void openThirdParty(final List<String> excludedPackages, int mode) {
        // Both chooser stat keys are reported before it is known whether any app can take the
        // file.
        LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("BMSY1108"));
        StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1107"));
        StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1108"));
        final String fileExt = getFileExt(this.filePath);
        LogUtils.log("MINIQBfile", "openThirdParty");
        Intent createShareIntent;
        if (mode == 5) {
            createShareIntent = createShareIntent();
            // Lets file:// URIs be handed to other apps without a FileUriExposedException
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception unused) {
            }
        } else {
            // buildViewIntent returns null for an empty path or a missing file. In that case
            // nothing further happens here.
            createShareIntent = buildViewIntent(this.filePath, fileExt);
        }
        if (createShareIntent != null) {
            if (mode == 6) {
                int ugVersion = getUgVersion();
                reportAction("openbyother_v2_ugversion", "" + ugVersion);
                // Mode 6 goes to the menu extension and returns only when the ug version is at
                // least 716. Below that it falls through to the default-app and chooser path like
                // any other mode.
                if (ugVersion >= 716) {
                    reportAction("topright_click_openbyother_v2_style", "" + 10145);
                    Bundle bundle = new Bundle();
                    Bundle extra = new Bundle();
                    extra.putString("filepath", this.filePath2);
                    extra.putString("fileext", getFileExt(this.filePath2));
                    bundle.putBundle("extra", extra);
                    bundle.putParcelable("intent", createShareIntent);
                    bundle.putParcelable("intent_qb", buildSdkIntent(this.context, getFilePathFromJson(this.filePath2)));
                    MiniQbApp.getInstance().openMenuExtension(this.context, "" + 10145, bundle);
                    return;
                }
            }
            // A default app saved for this extension is tried first. If starting it throws, the
            // saved entry is removed so the chooser appears next time.
            String defaultPackage = DefaultAppStore.getInstance().getPackage(fileExt);
            LogUtils.log("FileReaderView", "extension: " + fileExt + "=== packageName: " + defaultPackage);
            if (defaultPackage != null) {
                try {
                    Intent buildOpenIntent = buildViewIntent(this.filePath, fileExt);
                    buildOpenIntent.setPackage(defaultPackage);
                    buildOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(buildOpenIntent);
                    return;
                } catch (Exception unused2) {
                    DefaultAppStore.getInstance().remove(fileExt);
                }
            }
            // The sdk id is 1 when the host package name contains the checked prefix, otherwise 3.
            // The same rule is used by the sdk document intents below.
            if (this.context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                createShareIntent.putExtra("key_reader_sdk_id", 1);
            } else {
                createShareIntent.putExtra("key_reader_sdk_id", 3);
            }
            // The mode travels inside the intent so onSend can report send and open-by-other
            // separately.
            createShareIntent.putExtra("openThirdParty_type", mode);
            // Only activities matching MATCH_DEFAULT_ONLY are listed. An empty list after
            // filtering shows a toast instead of the chooser.
            List<ResolveInfo> filterResolveInfos = filterResolveInfos(this.context.getPackageManager().queryIntentActivities(createShareIntent, PackageManager.MATCH_DEFAULT_ONLY), excludedPackages);
            if (filterResolveInfos != null && filterResolveInfos.size() == 0) {
                Toast.makeText(this.context, "暂无可用应用", 0).show();
                return;
            }
            new ShareChooserDialog(this.context, new ShareChooserCallback() {
                // Per-chooser state: whether a download was started, and its listener, which
                // onCancel unregisters.
                boolean downloadStarted = false;
                DownloadListener pendingDownload = null;

                @Override
                public void onClose() {
                    // Closing the chooser closes the whole reader.
                    FileReaderView.this.closeReader();
                    StatManager.getInstance().report(FileTypeStat.getInstance().statKey("BMLLD44_", FileReaderView.getFileExt(FileReaderView.this.filePath)));
                }

                @Override
                public void onStartDownload(String s, DownloadListener qBDownloadTask) {
                    LogUtils.log("FileReaderView", "startDownload:");
                    FileReaderView.this.reportDownloadClick(true);
                    this.downloadStarted = true;
                    this.pendingDownload = qBDownloadTask;
                    LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("BMSY1109"));
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1109"));
                    Bundle bundle = MenuBundleBuilder.build(MiniQbApp.appContext, "MiniQB", MiniQbApp.getConfigValue("0520"), "11266");
                    final DownloadManager downloadManager = DownloadManager.getInstance();
                    // The download URL and name come from getStatKey lookups with fixed keys.
                    final String downloadUrl = DownloadManager.getInstance().getStatKey("BMSY1112");
                    final String downloadName = DownloadManager.getInstance().getStatKey("BMSY1113");
                    downloadManager.startDownload(FileReaderView.this.context, downloadUrl, downloadName, null, qBDownloadTask, bundle);
                    StatManager.getInstance().report(FileTypeStat.getInstance().statKey("BMLLD11_", FileReaderView.getFileExt(FileReaderView.this.filePath)));
                }

                @Override
                public void onCancel() {
                    if (this.pendingDownload != null) {
                        DownloadManager.getInstance().removeListener(this.pendingDownload);
                    }
                }

                @Override
                public void onSend(Intent intent, ResolveInfo resolveInfo, boolean justOnce) {
                    try {
                        FileTypeStat.getInstance().recordOpen(FileReaderView.getFileExt(FileReaderView.this.filePath));
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        // The activity class is used when known, otherwise only the package.
                        if (activityInfo.name != null) {
                            intent.setClassName(activityInfo.packageName, activityInfo.name);
                        } else {
                            intent.setPackage(activityInfo.packageName);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FileReaderView.this.context.startActivity(intent);
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // 5 and 6 come from the extra put by openThirdParty. Other modes send
                            // no report.
                            int type = extras.getInt("openThirdParty_type", -1);
                            String action = "";
                            if (type == 5) {
                                action = "onSendingIntent_sendToOthers";
                            } else if (type == 6) {
                                action = "onSendingIntent_openByOthers";
                            }
                            if (!TextUtils.isEmpty(action)) {
                                FileReaderView.this.reportAction(action, activityInfo.packageName);
                            }
                        }
                        // The chosen app becomes this extension's default only when justOnce is false,
                        // and only after startActivity did not throw.
                        if (!justOnce) {
                            DefaultAppStore.getInstance().save(fileExt, activityInfo.packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.log("FileReaderView", e);
                        LogUtils.log("FileReaderView", "onSendingIntent:" + e.getMessage());
                    }
                }

                @Override
                public boolean isDownloading() {
                    return this.downloadStarted;
                }

                @Override
                public void onStat() {
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1110"));
                    StatManager.getInstance().report(FileTypeStat.getInstance().statKey("BMLLD43_", FileReaderView.getFileExt(FileReaderView.this.filePath)));
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onHide() {
                }

                @Override
                public boolean isSingleChoice() {
                    return true;
                }

                @Override
                public boolean needsDownload() {
                    return false;
                }

                @Override
                public File getSaveDir() {
                    return null;
                }
            }, createShareIntent, excludedPackages, mode).show();
            // Clears openType so an install finishing later does not reopen the document.
            setRequestState(-1);
            reportAction("old_openbyother_listshow", "" + mode);
            if (isArchiveExt(this.filePath) && PageSettings.getInstance(this.context).isReportEnabled()) {
                reportStatEvent("miniqb_file_zip", "show_open_other_list", getFilePathFromJson(this.filePath2));
            }
            // The stat key depends on whether the download manager reports itself available.
            if (DownloadManager.getInstance().isAvailable()) {
                LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG718"));
                StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG718"));
            } else {
                LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG706"));
                StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG706"));
            }
        }
    }

    /**
     * Leaves the mode set by setToolbarShown(true): the toolbar buttons are restored, the engine
     * is told with 5035, and both bars are hidden without animation.
     */
    void finishPptPlayback() {
        LogUtils.log("FileReaderView", "finishPlayPPT");
        setToolbarShown(false);
        this.controller.onCallBackAction(5035, null, null);
        setBarVisible(false, false);
    }

    /**
     * Publishes style and top bar colour through the static ThemeConfig. A null map changes
     * nothing. A bad "style" keeps the previous themeStyle while the rest still runs.
     */
    private void applyStyle(Map<String, String> map) {
        if (map != null) {
            try {
                if (map != null) {
                    if (map.containsKey("style")) {
                        String style = map.get("style");
                        if (!TextUtils.isEmpty(style)) {
                            this.themeStyle = Integer.parseInt(style);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThemeConfig.currentStyle = this.themeStyle;
            // The default style gets -1 (Color.WHITE). The other style gets -1 only when flag bit
            // 1 is set, otherwise the second fixed colour. Any other style keeps the ThemeConfig
            // value already in place.
            if (this.themeStyle == ThemeConfig.ThemeStyle.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal()) {
                ThemeConfig.defaultBackground = -1;
            } else {
                if (this.themeStyle == ThemeConfig.ThemeStyle.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()) {
                    ThemeConfig.defaultBackground = hasFlagBit1() ? -1 : -13223363;
                }
            }
            try {
                if (map != null) {
                    if (map.containsKey("topBarBgColor")) {
                        String topBarColor = map.get("topBarBgColor");
                        if (!TextUtils.isEmpty(topBarColor)) {
                            // A valid topBarBgColor overrides the style colour. An unparsable one
                            // is logged and the style colour stays.
                            ThemeConfig.defaultBackground = Color.parseColor(topBarColor);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The colour is stored as a decimal string, for example "-1" for white.
            this.extraParams = new HashMap();
            this.extraParams.put("topBarBgColor", Integer.toString(ThemeConfig.defaultBackground));
            if (this.featureConfig != null) {
                this.featureConfig.setColor(ThemeConfig.defaultBackground);
            }
        }
    }

    /**
     * Builds the view tree and opens the file. The window is configured only after the content
     * view is set.
     */
    private void initView(Context context, Map<String, String> map) {
        // 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView below.
        requestWindowFeature(1);
        this.context = context;
        this.contentLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.contentLayout.setOrientation(1);
        this.contentLayout.setLayoutParams(layoutParams);
        // Title bar height, 48 dp in pixels: 144 at density 3. It is also used as the content
        // offset and reported to the engine.
        this.titleBarHeight = UiUtils.dpToPx(48.0f);
        this.contentLayout2 = new FrameLayout(getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // A finished draw of the content frame is reported to DrawMonitor after the
                // children are drawn.
                super.dispatchDraw(canvas);
                DrawMonitor.getInstance().onDrawFinished();
            }

            @Override
            protected void onConfigurationChanged(Configuration configuration) {
                LogUtils.log("FileReaderView", "onConfigurationChanged");
                // Orientation 1 is portrait. Returning to portrait while closedFlag is set ends
                // playback.
                if (configuration.orientation == 1) {
                    if (FileReaderView.this.closedFlag) {
                        FileReaderView.this.finishPptPlayback();
                    }
                } else if (configuration.orientation == 2) {
                }
                // The engine is resized to the screen minus the navigation bar. For example 1080 x
                // 2400 with a 126 px bar gives 1080 x 2274.
                int width = ScreenUtils.getScreenWidth(FileReaderView.this.context);
                int height = ScreenUtils.getScreenHeight(FileReaderView.this.context);
                if (ScreenUtils.hasNavigationBar(FileReaderView.this.getWindow())) {
                    height -= ScreenUtils.getNavigationBarHeight();
                }
                LogUtils.log("FileReaderView", "w: " + width + " h: " + height);
                if (FileReaderView.this.controller != null) {
                    FileReaderView.this.controller.resize(width, height);
                }
                // The find dialog and popup menu are closed so they are not left placed for the
                // old orientation.
                if (FindDialog.getInstance() != null && FindDialog.getInstance().isShowing()) {
                    FindDialog.getInstance().dismiss();
                }
                if (FileReaderView.this.featureConfig != null && FileReaderView.this.featureConfig.isShown()) {
                    FileReaderView.this.featureConfig.dismiss();
                }
                super.onConfigurationChanged(configuration);
            }
        };
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -1);
        this.contentLayout2.setLayoutParams(layoutParams2);
        this.contentLayout.addView(this.contentLayout2);
        this.adController = new WeChatTitleBar(getContext(), this.titleBarHeight);
        this.adController.setThemeFlag(hasFlagBit1());
        // The more button is hidden only when the parameter equals "true", case-insensitively.
        if (map != null && map.containsKey("hide_title_bar_right_button") && "true".equalsIgnoreCase(map.get("hide_title_bar_right_button"))) {
            this.adController.hideMoreButton();
        }
        if (this.appContext.getApplicationInfo().packageName.contains("com.tencent.wework")) {
            this.adController.setTextColor(-5650983);
        }
        this.adController.buildLayout(this.titleBarHeight);
        // Back starts the container's close animation. onAnimEnd then closes the reader.
        this.adController.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG75"));
                StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG75"));
                FileReaderView.this.showReaderContent();
            }
        });
        String fileName = getFileName(this.filePath);
        if (!TextUtils.isEmpty(this.titleOverride)) {
            fileName = this.titleOverride;
        }
        // The title falls back to a fixed word when both the override and the file name are empty.
        String title = TextUtils.isEmpty(fileName) ? "文件" : fileName;
        this.adController.setTitle(title);
        this.adController.setRightListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG703"));
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG703"));
                    View.OnClickListener menuClickListener = FileReaderView.this.getMenuClickListener();
                    // Menu type 101 is used while closedFlag is set, otherwise 100.
                    FileReaderView.this.featureConfig.setMenuType(FileReaderView.this.closedFlag ? 101 : 100);
                    FileReaderView.this.featureConfig.bindClick(menuClickListener, FileReaderView.this.hasFlagBit1());
                    // Positioned here only when openTopRightMenu returns false. x = panel width −
                    // getMenuWidth() − 8dp, for example 1080 − 400 − 24 = 656 at density 3, with
                    // y just below the title bar.
                    if (!FileReaderView.this.openTopRightMenu()) {
                        int panelHeight = FileReaderView.this.adController.getPanelHeight();
                        FileReaderView.this.featureConfig.setPosition((FileReaderView.this.adController.getPanelWidth() - FileReaderView.this.featureConfig.getMenuWidth()) - UiUtils.dpToPx(8.0f), panelHeight);
                    }
                    if (FileReaderView.this.featureConfig instanceof ExtendedMenu) {
                        FileReaderView.this.reportUserBehavior("DNAB24_");
                    }
                    if (FileReaderView.this.hasFlagBit1()) {
                        FileReaderView.this.reportBehaviorIfEnabled("BCYU0001_");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.adController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("FileReaderView", "mTopBar onclick");
            }
        });
        this.adController.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("FileReaderView", "mTopBar onLongClick");
                return true;
            }
        });
        this.contentLayout2.addView(this.adController);
        // contentLayout goes into the container as view 101, which onBackPressed recognises, with
        // touch handling off.
        this.contentContainer = new ReaderContainer(context);
        this.contentContainer.setTouchEnabled(false);
        this.contentLayout.setId(101);
        this.contentContainer.addView(this.contentLayout);
        this.contentContainer.initLayout();
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -1);
        this.contentContainer.setLayoutParams(layoutParams3);
        this.contentContainer.setAnimListener(new ReaderAnimListener() {
            @Override
            public void onAnimStart(int i) {
            }

            @Override
            public void onAnimUpdate(float f, int i) {
            }

            @Override
            public void onAnimCancel() {
            }

            @Override
            public void onAnimEnd(int type, boolean cancelled) {
                // No current view counts as id 100, the id setBackgroundBitmap gives its
                // background view. Either case closes the reader. Other ids are left alone.
                int id = FileReaderView.this.contentContainer.getCurrentView() != null ? FileReaderView.this.contentContainer.getCurrentView().getId() : 100;
                LogUtils.log("FileReaderView", "onAnimationEnd： " + type + " id: " + id);
                if (id == 100) {
                    FileReaderView.this.closeReader();
                    LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG705"));
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG705"));
                    return;
                }
                switch (type) {
                }
            }
        });
        // Draw the status bar in the title bar's colour
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            // setStatusBarColor only takes effect with the first flag set and the second cleared.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.contentContainer.setFitsSystemWindows(true);
            this.contentContainer.setClipToPadding(true);
            getWindow().setStatusBarColor(this.adController.getBackgroundColor());
        }
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The light status bar flag exists only from API 23, hence the separate branch.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.contentContainer.setFitsSystemWindows(true);
            this.contentContainer.setClipToPadding(true);
            getWindow().setStatusBarColor(this.adController.getBackgroundColor());
        }
        // initToolbar must run first: getWindowFlags calls toolBar.setFileExt, and the install
        // listener and the checks below read toolBar.
        initToolbar();
        // Exactly one content path is taken: the unsupported menu, the mp3 player below the title
        // bar, or the document engine.
        if (!isSupportedFile(context, this.filePath)) {
            showUnsupportedMenu();
        } else if (isMp3File(context, this.filePath)) {
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(-1, -1);
            layoutParams4.topMargin = this.titleBarHeight;
            if (this.musicPlayer == null) {
                this.musicPlayer = new MusicPlayer(this.context, getFilePathFromJson(this.filePath), this);
            }
            this.contentLayout2.addView(this.musicPlayer.getView(), layoutParams4);
        } else {
            // The path is recorded in the read history before the reader opens.
            // startQBForFileManager passes this history on.
            FileRecordManager.get().record(this.filePath);
            openFileInReader(context, this.filePath);
        }
        super.setContentView(this.contentContainer);
        Window window = getWindow();
        // 2 is FLAG_DIM_BEHIND and 8 is FLAG_NOT_FOCUSABLE. Clearing them keeps the content
        // undimmed and lets the dialog take key input.
        window.clearFlags(2);
        window.clearFlags(8);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 51 is Gravity.TOP | Gravity.LEFT (48 + 3), so the window starts at the top-left corner.
        attributes.gravity = 51;
        attributes.y = 0;
        window.setAttributes(attributes);
        // Transparent window background at full size. The container and reader draw everything.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, -1);
        super.setCanceledOnTouchOutside(true);
        // Both bars start hidden. The toolbar alone is shown again when the window flag value has
        // the 1024 bit.
        setBarVisible(false, false);
        if (this.toolBar != null && (getWindowFlags() & 1024) != 0) {
            this.toolBar.setPanelVisible(true, false);
        }
        reportUserBehavior("QWER20_");
    }

    private boolean isCompactScreen = false;
    private BannerView bannerView = null;
    FeedbackView bottomBar = null;

    /**
     * Every report carries the reader version under "miniqbvn". This variant always uses the
     * top-right-menu event name.
     */
    public void reportAction(String action, String p1) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("p1", p1);
        map.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
        Log.d("FileReaderView", "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
        StatManager.getInstance().uploadEvent("miniqb_wechat_filetoprightmenu_ug", map);
    }

    public void reportStatEvent(String statName, String action, String p1) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("p1", p1);
        map.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
        Log.d("FileReaderView", "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
        StatManager.getInstance().uploadEvent(statName, map);
    }

    /**
     * Returns -1 when no ug info exists, and -10 when there is info but no "tbsug_version="
     * marker. For example "a;tbsug_version=716" gives 716. The text after the marker must parse as
     * an int, otherwise NumberFormatException reaches the caller.
     */
    private int getUgVersion() {
        String ug = MiniQbApp.getInstance().getUgInfo();
        int iTmpVersion = -1;
        if (!TextUtils.isEmpty(ug)) {
            iTmpVersion = -10;
            String[] tmpArr = ug.split("tbsug_version=");
            if (tmpArr != null && tmpArr.length > 1) {
                iTmpVersion = Integer.parseInt(tmpArr[1]);
            }
        }
        return iTmpVersion;
    }

    /**
     * Returns true only after the scroll-style menu is shown. Then the caller skips positioning
     * the popup. A disabled switch, missing ug info, a version below 702 or any Throwable gives
     * false.
     */
    public boolean openTopRightMenu() {
        try {

            reportAction("topright_click", "");
            if (!PageSettings.getInstance(context).isFileReaderMenuScrollStyleV202008Enable()) {
                Log.d("FileReaderView", "isFileReaderMenuScrollStyleV202008Enable is false");
                return false;
            } else {
                reportAction("topright_click_switch", "");
            }
            // Unlike getUgVersion, a missing marker leaves 0 here, which fails the 702 check.
            int iTmpVersion = 0;
            String ug = MiniQbApp.getInstance().getUgInfo();
            if (!TextUtils.isEmpty(ug)) {
                String[] tmpArr = ug.split("tbsug_version=");
                if (tmpArr != null && tmpArr.length > 1) {
                    iTmpVersion = Integer.parseInt(tmpArr[1]);
                }
                Log.d("FileReaderView", "rightTopByDialog ugVersion is " + iTmpVersion);
                if (iTmpVersion >= 702) {
                    reportAction("topright_click_ugversion", "");
                } else {
                    reportAction("topright_click_fail", "ugversion_" + iTmpVersion);
                    return false;
                }
            } else {
                return false;
            }
            Bundle bundle = new Bundle();
            Bundle extra = new Bundle();
            extra.putString("filepath", filePath2);
            extra.putString("fileext", getFileExt(filePath2));
            bundle.putBundle("extra", extra);

            // The helper gets the popup menu too, so both share one item list.
            fileInfoHelper = new FileInfoHelper(context, bundle, this, featureConfig);
            fileInfoHelper.show();
            reportAction("menu_show",  PageSettings.getInstance(context).getScrollMenuType() + "");
        } catch (Throwable e) {
            reportAction("topright_click_Throwable", Log.getStackTraceString(e) + "");
            reportAction("topright_click_fail", "Throwable");
            Log.d("FileReaderView", "rightTopByDialog return false");
            return false;
        }
        return true;
    }

    public void dismissScrollMenu() {
        // Only valid after openTopRightMenu has created fileInfoHelper.
        fileInfoHelper.dismiss();
    }



    /**
     * The uid is used as the feature id of the sdk document intent, which is handed to the given
     * package.
     */
    public void openWithApp(int uid, String packageName) {
        Bundle bundle = new Bundle();
        Bundle extra = new Bundle();
        extra.putString("filepath", filePath2);
        extra.putString("fileext", getFileExt(filePath2));
        bundle.putBundle("extra", extra);
        Intent i = buildSdkDocumentIntent(false, uid, null);
        bundle.putParcelable("intent", i);
        MiniQbApp.getInstance().openWithPackage(context, packageName, bundle);
    }



    /**
     * Case-insensitive "mp3" match, and only while mp3 support is enabled in PageSettings.
     */
    public static boolean isMp3File(Context context, String path) {
        boolean isMp3 = false;
        if (PageSettings.getInstance(context).isMp3Enabled()) {
            String ext = getFileExt(path);
            if(!TextUtils.isEmpty(ext)) {
                isMp3 = ext.toLowerCase().equals("mp3");
            }
        }
        return isMp3;
    }

    /**
     * Both the platform and the extension (or mp3) must be supported. Unsupported extensions are
     * counted under "AHNG711_" plus the extension.
     */
    public static boolean isSupportedFile(Context context, String fullPath) {
        boolean res = true;
        boolean isSupportCurrentPlatform = ReaderWizard.isSupportCurrentPlatform(context);
        boolean isSupportExt = ReaderWizard.isSupportExt(getFileExt(fullPath)) || isMp3File(context, fullPath);
        Logger.d("FileReaderView", "isSupportCurrentPlatform: " + isSupportCurrentPlatform);
        Logger.d("FileReaderView", "isSupportExt: " + isSupportExt + ", filePath: " + fullPath + ", getFileExt: " + getFileExt(fullPath));
        if (!isSupportExt) {
            StatManager.getInstance().countKey("AHNG711_" + getFileExt(fullPath));
        }
        if(!isSupportCurrentPlatform || !isSupportExt) {
            res = false;
        }
        return res;
    }

    /**
     * Case-insensitive lookup in ReaderConstants.SUPPORTED_EXTS. An empty extension gives false.
     */
    public static boolean isSupportedExtension(Context context, String fullPath) {
        boolean res = false;
        String ext = getFileExt(fullPath);
        if (ext != null && !TextUtils.isEmpty(ext)) {
            for (String supportedExt : ReaderConstants.SUPPORTED_EXTS) {
                if (supportedExt.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return res;
    }

    /**
     * Builds the open bundle, creates or reuses the bridge, and adds it to contentLayout2 even
     * when the engine refuses the extension.
     */
    private void openFileInReader(Context c, String path) {
        Logger.d("FileReaderView", "handleOpenFile: " + path);
        int tmpheight =0;
        Bundle data = new Bundle();
        data.putString("filePath", getFilePathFromJson(filePath));
        data.putBoolean("menu_show", false);
        data.putString("fileExt", getFileExt(path));
        data.putString("tempPath", getTbsTempDir(c));

        if (isFullScreen) {
            try {
                // Full-screen content height is screen height minus titleBarHeight minus the status
                // bar, for example 2340 - 150 - 80 = 2110. If measuring throws,
                // "set_content_view_height" is left out of the bundle.
                int screenHeight = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                tmpheight = screenHeight - titleBarHeight - DeviceUtils.getStatusBarHeight();
                Logger.d("FileReaderView", "screenHeight:" + screenHeight + " contentHeight: " + tmpheight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                data.putInt("set_content_view_height", tmpheight);
            } catch (Throwable e) {
            }
        }else if(isCompactScreen){
            try {
                tmpheight = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                Logger.d("FileReaderView", "screenHeight:" + tmpheight + " contentHeight: " + tmpheight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                data.putInt("set_content_view_height", tmpheight);
            } catch (Throwable e) {
            }
        }else {
            try {
                tmpheight = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                Logger.d("FileReaderView", "screenHeight:" + tmpheight + " contentHeight: " + tmpheight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                data.putInt("set_content_view_height", tmpheight);
            } catch (Throwable e) {
            }
        }
        // Kept for the 5012 callback, which re-sends it with the banner.
        savedState = data;
        if (controller == null) {
            controller = new ReaderBridge(c, this);
        }

        // Needs the bridge, which is why it runs after the bridge is created.
        applyBackground();

        String fileExt = getFileExt(filePath);
        // When canOpenFile refuses the extension, openFile is skipped but the empty bridge view is
        // still added.
        if(controller.canOpenFile(fileExt, false)) {
            View topView = getBannerView();
            controller.openFile(data, topView);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // Full-screen mode shifts the reader down by the same titleBarHeight that was subtracted
        // from its height above.
        if(isFullScreen){
            lp.topMargin = titleBarHeight;
        }
        contentLayout2.addView(controller, lp);
        // Reports this open with result "0". Download clicks report "1".
        reportDownloadClick(false);
    }

    /**
     * "txt" and the plain-text extensions get a white engine background. getFileExt returns ""
     * rather than null, so equalsIgnoreCase is safe here.
     */
    void applyBackground() {
        String tmpStr = getFileExt(filePath);
        if (tmpStr.equalsIgnoreCase("txt") || isPlainTextFile(tmpStr)) {
            controller.setBackgroundColor(Color.WHITE);
        }
    }



    /**
     * Report fields in order: real path, extension, size ("-1" when the file is missing), current
     * page name, and "1" or "0".
     */
    void reportDownloadClick(boolean isSuccess) {
        ArrayList<String> args = new ArrayList<>();
        String filePath3 = getFilePathFromJson(filePath);
        String fileFormat = getFileExt(filePath);
        String filesize = "-1";
        try {
            File file = new File(filePath3);
            if (file.exists()) {
                filesize = file.length() + "";
            }
        } catch (Exception e) {

        }
        args.add(filePath3);
        args.add(fileFormat);
        args.add(filesize);
        String curPageName = MiniQbApp.getInstance().getCurPageName();
        args.add(curPageName);
        String result = isSuccess ? "1" : "0";
        args.add(result);
        Logger.d("FileReaderView", "clickDownload:" + isSuccess);
        FileOpenReporter reporter = new FileOpenReporter();
        reporter.report(filePath3, args);
    }

    /**
     * One banner view is created lazily and reused. Returns null while banners are disabled or the
     * banner was closed.
     */
    private View getBannerView() {
        if (PageSettings.getInstance(context).isBannerEnabled() && !BannerState.getInstance().isClosed()) {
            if (bannerView == null) {
                bannerView = new BannerView(context, this);
            }
            return bannerView;
        }
        return null;
    }

    /**
     * Id 100 is the id onAnimEnd treats as closed. Index 0 puts the view behind the content.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        try {
            View backgroundView = new View(context);
            backgroundView.setId(100);
            if (bitmap != null) {
                backgroundBitmap = bitmap;
                backgroundView.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            } else {
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
            }
            contentContainer.addView(backgroundView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingView() {
        if (loadingView2 != null) {
            contentContainer.setOverlayActive(false);
            contentContainer.removeView(loadingView2);
        }
    }

    public void showPageView() {
        StatManager.getInstance().countKey("AHNG82");

        // The feedback page is created once with id 103, which onBackPressed routes to handleBack.
        if (bottomBar == null) {
            bottomBar = new FeedbackView(context, this);
            bottomBar.setId(103);
        }
        bottomBar.openFeedback();
        contentContainer.addView(bottomBar);
        contentContainer.setBarsVisible(false);
    }

    /**
     * Also destroys the feedback page, so showPageView builds a fresh one next time.
     */
    public void hidePageView() {
        if (bottomBar != null) {
            contentContainer.setOverlayActive(false);
            contentContainer.removeView(bottomBar);
            bottomBar.destroy();
            bottomBar = null;
        }
    }

    /**
     * Page 104 (the preview) is closed before removal. The install page (106) is just removed.
     */
    public void hideOverlay() {
        if (currentPageView != null) {
            if (currentPageView.getId() == 104) {
                ((PageView) currentPageView).close();
            }
            contentContainer.setOverlayActive(false);
            contentContainer.removeView(currentPageView);
            currentPageView = null;
        }
    }

    public static boolean canOpenArchive(Context c, String ext) {
        return PageSettings.getInstance(c).isArchiveEnabled() && isArchiveExt(ext);
    }

    /**
     * Takes a path or JSON path, not a bare extension: "/d/a.ZIP" gives "ZIP", which matches
     * case-insensitively. A bare "zip" has no dot, so its extension is "".
     */
    public static boolean isArchiveExt(String ext) {
        ext = getFileExt(ext);
        return "zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext)
                || "tar".equalsIgnoreCase(ext) || "7z".equalsIgnoreCase(ext);
    }

    private MenuDialog popupMenu;
    private FileReaderMenu currentMenu;

    public void dismissTipView() {
        contentLayout2.removeView(imageScanView);
        imageScanView = null;
    }

    /**
     * Builds the menu shown when the file cannot be opened. Archives get their own texts, banner,
     * layout ratios and report keys, and currentMenu is kept only for archives.
     */
    public void showUnsupportedMenu() {
        boolean isZipFile = isArchiveExt(filePath);
        // Archives pass an extra id to the install bundle. A null bundle skips the whole menu.
        Bundle install = MenuBundleBuilder.build(MiniQbApp.appContext, "MiniQB", MiniQbApp.getChannel("0508"));
        if (isZipFile) {
            install = MenuBundleBuilder.build(MiniQbApp.appContext, "MiniQB", MiniQbApp.getChannel("0508"), "11825");
        }
        if (install != null) {
            FileReaderMenu menu;

            String ext = getFileExt(filePath);
            StatManager.getInstance().countKey("AHNG71_" + ext);
            StatManager.getInstance().countKey("AHNG72");
            String extFormat = TextUtils.isEmpty(ext) ? "此" : ext.toUpperCase();
            String mainTxt = "暂不支持" + extFormat + "格式，";
            String subTxt = "";
            if (isZipFile) {
                subTxt = getFileName(filePath);
            }

            // The first line is replaced at once. For archives both lines become the file size and
            // an install hint.
            String[] paraArray = {mainTxt, "升级腾讯文件，立即查看。"};
            paraArray[1] = "升级QQ浏览器，立即查看。";
            if (isZipFile) {
                if (PageSettings.getInstance(context).isZipMenuEnabled()) {
                    paraArray[0] = String.format("%s", UiUtils.formatFileSize(getFilePathFromJson(filePath)));
                    paraArray[1] = "建议安装QQ浏览器，一键顺利解压";
                } else {
                    paraArray[0] = String.format(ResourceUtils.getString("reader_unsupport_file_size_txt"), UiUtils.formatFileSize(getFilePathFromJson(filePath)));
                    paraArray[1] = ResourceUtils.getString("reader_unsupport_zip_txt");
                }
            }
            // Archives hide the more button and switch the popup style.
            if (isZipFile) {
                featureConfig.setStyle(3801088);
                adController.setMoreVisible(Boolean.valueOf(false));
            }
            Drawable banner = ResourceUtils.getDrawable("filereader_unsupport_downloadqb_banner");
            if (isZipFile) {
                banner = ResourceUtils.getDrawable("filereader_unsupport_zip_banner");
            }
            if (isZipFile) {
                if (PageSettings.getInstance(context).isZipMenuEnabled()) {
                    reportStatEvent("miniqb_file_zip", "switch", "true");
                    // With the zip menu switch on, the extract-failed menu also shows the version
                    // text fetched so far.
                    menu = new FileExtractFailedMenu(context, getFilePathFromJson(filePath2));
                    menu.setVersionText(menuHint);
                } else {
                    reportStatEvent("miniqb_file_zip", "switch", "false");
                    menu = new NewInstallMenu(context);
                }
                currentMenu = menu;
            } else {
                menu = new FileReaderMenu(context);
                currentMenu = null;
            }
            menu.setOnDownloadClickListener(new FileReaderMenu.OnDownloadClickListener() {
                @Override
                public void onDownloadClick() {
                    if (isArchiveExt(filePath) && PageSettings.getInstance(context).isZipMenuEnabled()) {
                        reportStatEvent("miniqb_file_zip", "start_download", getFilePathFromJson(filePath2));
                    }
                    reportDownloadClick(true);
                }
            });
            int MTitleMTextMargin = UiUtils.dpToPx(32.0f);
            int MIconMTextMainTop = UiUtils.dpToPx(28.0f);
            String clickKey;
            String installKey;
            String exposeKey;
            String showKey;
            if (isZipFile) {
                clickKey = appendUserBehavior("DNAB19_");
                showKey = appendUserBehavior("DNAB20_");
                exposeKey = appendUserBehavior("DNAB21_");
                installKey = appendUserBehavior("DNAB22_");
                // Archive margins scale with usable height. For example 2400 minus a 80 px status
                // bar gives 2320, so the icon top is 580 and the title margin 232.
                float f = DeviceUtils.getScreenHeight(context);
                if (DeviceUtils.hasStatusBar(getWindow())) {
                    f -= (float) DeviceUtils.getStatusBarHeight();
                }
                MIconMTextMainTop = (int) (f * 0.25f);
                MTitleMTextMargin = (int) (0.1f * f);
            } else {
                clickKey = "AHNG1012";
                installKey = "AHNG74";
                exposeKey = "BMSY1116";
                showKey = "BMSY1116";
            }
            menu.setStatKeys(showKey, exposeKey);
            menu.setContent("升级文件服务", subTxt, paraArray, banner, MTitleMTextMargin, UiUtils.dpToPx(16.0f),
                    UiUtils.dpToPx(4.0f), MIconMTextMainTop, UiUtils.dpToPx(76.0f), -1,
                    UiUtils.dpToPx(264.0f), false, false, null, null);
            menu.setInstallListener(installListener);
            // openType 0: if the user installs from this menu, installListener opens the document.
            setRequestState(0);
            menu.setInstallInfo(install, "AHNG73", installKey, "AHNG84", null, clickKey);
            menu.buildContent();
            menu.refresh();
            // Both branches install the same listener, which reports and opens the other-app
            // chooser.
            if (isZipFile && PageSettings.getInstance(context).isZipMenuEnabled()) {
                menu.setOnOtherAppClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportUserBehavior("DNAB23_");
                        openDefault();
                    }
                });
            } else {
                menu.setOnOtherAppClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportUserBehavior("DNAB23_");
                        openDefault();
                    }
                });
            }
            contentLayout2.addView(menu);
        }
    }

    /**
     * Detail menu for archives, placed below the title bar. It uses the fetched date and version,
     * or their placeholders.
     */
    public void showZipMenu() {
        featureConfig.setStyle(3801088);
        adController.setMoreVisible(Boolean.valueOf(false));
        FileReaderMenu menu = new ZipDetailMenu(context, getFilePathFromJson(filePath2));
        menu.setUpdateInfo(pendingHint, appVersion);
        currentMenu = menu;
        menu.setOnDownloadClickListener(new FileReaderMenu.OnDownloadClickListener() {
            @Override
            public void onDownloadClick() {
                reportDownloadClick(true);
            }
        });
        // Layout ratios as in showUnsupportedMenu: icon top at 25% and title margin at 10% of the
        // usable height.
        float f = DeviceUtils.getScreenHeight(context);
        if (DeviceUtils.hasStatusBar(getWindow())) {
            f -= (float) DeviceUtils.getStatusBarHeight();
        }
        UiUtils.dpToPx(32.0f);
        UiUtils.dpToPx(28.0f);
        menu.setStatKeys("BMSY1116", "BMSY1116");
        String ext = getFileExt(filePath);
        String subTxt = getFileName(filePath);
        String[] paraArray = {"暂不支持" + ext + "格式，", "升级腾讯文件，立即查看。"};
        paraArray[1] = "升级QQ浏览器，立即查看。";
        paraArray[0] = String.format("%s", UiUtils.formatFileSize(getFilePathFromJson(filePath)));
        paraArray[1] = "建议安装QQ浏览器，一键顺利解压";
        featureConfig.setStyle(3801088);
        adController.setMoreVisible(Boolean.valueOf(false));
        menu.setContent("升级文件服务", subTxt, paraArray,
                ResourceUtils.getDrawable("filereader_qb_toolbar_midpage"), (int) (0.1f * f),
                UiUtils.dpToPx(16.0f), UiUtils.dpToPx(4.0f), (int) (f * 0.25f),
                UiUtils.dpToPx(76.0f), -1, UiUtils.dpToPx(264.0f), false, false,
                null, null);
        menu.setInstallListener(installListener);
        setRequestState(0);
        menu.setInstallInfo(MenuBundleBuilder.build(MiniQbApp.appContext, "MiniQB",
                MiniQbApp.getChannel("0508")), "AHNG73", "AHNG74", "AHNG84", null, "AHNG1012");
        menu.buildContent();
        menu.refresh();
        menu.setOnOtherAppClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        // keeps clicks from reaching the views below the menu
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // The menu starts below the title bar's measured height.
        lp.topMargin = adController.getHeight();
        contentLayout2.addView(menu, lp);
    }


    /**
     * The launch path, not the current one, with any JSON wrapper removed.
     */
    public String getFilePath() {
        return getFilePathFromJson(filePath2);
    }

    public void dismissPopupMenu() {
        popupMenu.dismiss();
    }

   private static final String tbsDirPath;
   private String featureIdKey = "REQ_FEATURE_ID";
   MiniAlertDialog confirmDialog;
   LoadingLayout bottomSheet;
   ReaderBridge readerHelper;

   /**
    * Three strings for the download dialog. showDownloadDialog passes them as secondary, tertiary,
    * primary, in that order.
    */
   public static class ActionArgs {
      public String primary;
      public String secondary;

      public ActionArgs(String primary, String secondary, String tertiary) {
         this.primary = primary;
         this.tertiary = tertiary;
         this.secondary = secondary;
      }

      public String tertiary;
   }

    /**
     * Tries the ug view "10115" first when enabled. A non-negative result ends here, otherwise the
     * built-in upgrade menu is shown.
     */
    public void showUpgradeQBView() {
       if (PageSettings.getInstance(this.context).isUpgradeViewEnabled()) {
          Bundle bundle = new Bundle();
          Bundle extra = new Bundle();
          extra.putString("filepath", this.filePath2);
          extra.putString("fileext", getFileExt(this.filePath2));
          bundle.putBundle("extra", extra);
          bundle.putParcelable("intent", buildSdkIntent(this.context, getFilePathFromJson(this.filePath2)));
          int ret = MiniQbApp.getInstance().showUg(this.context, "10115", bundle);
          Logger.log("MINIQBfile", "showUpGradeQBView:" + ret);
          if (ret >= 0) {
             return;
          }
       }

       Bundle downloadBundle = MenuBundleBuilder.build(MiniQbApp.appContext, "MiniQB",
               MiniQbApp.getConfigValue("0521"), "11258");
       if (downloadBundle != null) {
          StatManager.getInstance().reportAction(FileTypeStat.getInstance().statKey("BMLLD10_", getFileExt(this.filePath)));
          String[] features = {"46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b",
                  "XLSX\u53ef\u7f16\u8f91\uff0c\u5feb\u901f\u4fee\u6539",
                  "\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u4ef6\uff0c\u4fbf\u6377\u5206\u7c7b"};
          String[] featuresWithoutXlsx = {"46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b",
                  "\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u4ef6\uff0c\u4fbf\u6377\u5206\u7c7b"};
          // The feature line about spreadsheet editing is left out when PageSettings says that
          // editing is not supported.
          String[] shownFeatures = !PageSettings.getInstance(this.context).isXlsxEditSupported() ? featuresWithoutXlsx : features;
          Drawable banner = ResourceUtils.getDrawable("filereader_downloadqb_banner");
          UpgradeMenu menu = new UpgradeMenu(this.context);
          menu.setClickListener(new UpgradeMenu.ClickListener() {
             @Override
             public void onClick() {
                FileReaderView.this.reportDownloadClick(true);
             }
          });
          menu.setStatKeys("BMSY1116", FileTypeStat.getInstance().statKey("BMLLD41_", getFileExt(this.filePath)));
          menu.setContent("\u5347\u7ea7\u6587\u4ef6\u670d\u52a1",
                  "\u5347\u7ea7QQ\u6d4f\u89c8\u5668\uff0c \u4eab\u53d7\u66f4\u591a\u6587\u4ef6\u7279\u6743", shownFeatures,
                  banner, UiUtils.dpToPx(32.0F), UiUtils.dpToPx(28.0F),
                  UiUtils.dpToPx(4.0F), UiUtils.dpToPx(32.0F),
                  UiUtils.dpToPx(76.0F), -1, UiUtils.dpToPx(264.0F), false, true,
                  null, null);
          menu.setDownloadListener(this.installListener);
          // openType 0, so a finished install opens the document.
          this.setRequestState(0);
          menu.setDownloadInfo(downloadBundle, DownloadManager.getInstance().getStatKey("BMSY1119"),
                  FileTypeStat.getInstance().statKey("BMLLD42_", getFileExt(this.filePath)),
                  DownloadManager.getInstance().getStatKey("AHNG86"), null, "AHNG1015");
          menu.showMenu();
          StatManager.getInstance().reportAction(DownloadManager.getInstance().getStatKey("BMSY1114"));
       }
    }

    public DownloadTaskListener getDownloadManagerListener() {
       return this.installListener;
    }

    public void setRequestState(int openType) {
       this.openType = openType;
    }

    /**
     * Sets openType even when a dialog is already showing. A new dialog is built only when none is
     * visible.
     */
    public void showDownloadDialog(Context context, String title, String content, String buttonText, Drawable icon, boolean showNotification, int requestState, ActionArgs args, Bundle extras) {
       this.setRequestState(requestState);
       if (this.confirmDialog == null || !this.confirmDialog.isShowing()) {
          DownloadClickHandler clickHandler = DownloadClickHandler.create();
          clickHandler.setListener(new DownloadClickHandler.Listener() {
             @Override
             public void onClick() {
                FileReaderView.this.reportDownloadClick(true);
             }
          });
          this.confirmDialog = DownloadManager.getInstance().showDownloadDialog(this.getContext(), title, content, buttonText, icon, true, false, args.secondary, args.tertiary, args.primary, extras, null, this.installListener, showNotification, clickHandler);
       }

    }

    /**
     * Preview page with id 104. It hides the title bar, and back or hideOverlay removes it.
     */
    public void showPreviewView() {
       StatManager.getInstance().reportAction("AHNG76");
       PreviewView previewView = new PreviewView(this.context, this);
       previewView.setId(104);
       this.currentPageView = previewView;
       this.contentContainer.addView(this.currentPageView);
       this.contentContainer.setTitleBarVisible(false);
    }

    /**
     * Install page with id 106. onBackPressed removes it through hideOverlay.
     */
    public void showInstallView() {
       StatManager.getInstance().reportAction("AHNG81");
       InstallView installView = new InstallView(this.context, this);
       installView.setId(106);
       this.currentPageView = installView;
       this.contentContainer.addView(this.currentPageView);
       this.contentContainer.setTitleBarVisible(false);
    }

    @Override
    public void show() {
       Logger.log("FileReaderView", "FileReaderView::show");
       Logger.log("FileReaderView", "FileReaderView::show");
       super.show();
    }

   /**
    * The closing guard makes repeated back presses start the close animation only once.
    */
   public void showReaderContent() {
      if(!this.closing) {
         this.closing = true;
         this.contentContainer.close(false);
      }
   }

   /**
    * Returns the "token" value from a JSON path. Returns null for empty input, non-JSON input, or
    * a missing or empty token.
    */
   public String getFileToken(String json) {
      String token = null;
      Logger.log("FileReaderView", "FileReaderView::getFileToken: " + json);
      if(!TextUtils.isEmpty(json)) {
         JSONObject object;

         try {
            object = new JSONObject(json);
         } catch (Exception e) {
            e.printStackTrace();
            return token;
         }

         if(object != null && !object.isNull("token")) {
            String value = object.optString("token");
            Logger.log("FileReaderView", "FileReaderView::getFileToken 1: " + value);
            if(!TextUtils.isEmpty(value)) {
               token = value;
            }
         }
      }

      return token;
   }

   /**
    * Strips the JSON wrapper from a path. '{"path":"/s/a.doc"}' gives "/s/a.doc". A plain
    * "/s/a.doc" fails to parse and comes back as is. JSON without "path" comes back unchanged, and
    * empty input gives null.
    */
   public static String getFilePathFromJson(String json) {
      boolean usePath = true;
      if(TextUtils.isEmpty(json)) {
         json = null;
      } else {
         boolean hasExt = false;
         JSONObject object;

         try {
            object = new JSONObject(json);
         } catch (Exception e) {
            e.printStackTrace();
            return json;
         }

         String path;
         if(object != null) {
            if(!object.isNull("ext") && !TextUtils.isEmpty(object.optString("ext"))) {
               hasExt = true;
            }

            if(!object.isNull("path")) {
               path = object.optString("path");
            } else {
               usePath = hasExt;
               path = json;
            }
         } else {
            usePath = hasExt;
            path = json;
         }

         if(usePath) {
            json = path;
         }
      }

      return json;
   }

    /**
     * With a non-empty "ext", the name comes from "path", or from the raw text if "path" is
     * absent. Without "ext", the name is taken from the raw input even when it is JSON with a
     * "path" key.
     */
    public static String getFileName(String json) {
       String fileName = null;

       if(!TextUtils.isEmpty(json)) {
          boolean hasExt = false;
          JSONObject object;

          try {
             object = new JSONObject(json);
          } catch (Exception e) {
             e.printStackTrace();
             object = null;
          }

          String path;
          if(object != null) {
             if(!object.isNull("ext")) {
                String ext = object.optString("ext");
                Logger.log("MINIQBfile", "getFileName: " + ext);
                if(!TextUtils.isEmpty(ext)) {
                   hasExt = true;
                }
             }

             if(!object.isNull("path")) {
                path = object.optString("path");
                Logger.log("MINIQBfile", "getFileName: " + path);
             } else {
                path = json;
             }
          } else {
             path = json;
          }

          if(hasExt) {
             if(!TextUtils.isEmpty(path)) {
                fileName = FileUtils.getFileName(path);
             } else {
                fileName = null;
             }
          } else {
             fileName = FileUtils.getFileName(json);
          }

          Logger.log("MINIQBfile", "getFileName: " + fileName);
       }

       return fileName;
    }

    /**
     * A dot suffix in the path wins over the "ext" key. '{"path":"/s/a.doc","ext":"pdf"}' gives
     * "doc", while '{"path":"/s/a","ext":"pdf"}' gives "pdf".
     */
    public static String getFileExt(String json) {
       String ext = "";

       if(!TextUtils.isEmpty(json)) {
          JSONObject object;

          try {
             object = new JSONObject(json);
          } catch (Exception e) {
             e.printStackTrace();
             object = null;
          }

          String path;
          if(object != null) {
             if(!object.isNull("ext")) {
                ext = object.optString("ext");
             }

             if(!object.isNull("path")) {
                path = object.optString("path");
             } else {
                path = json;
             }
          } else {
             path = json;
          }

          if(TextUtils.isEmpty(path)) {
             path = json;
          }

          int dotIndex = path.lastIndexOf('.');
          // The dot must not be the last character, and the suffix must not contain a separator.
          // For example "/v1.2/file" gives "" and "a." gives "".
          if(dotIndex > -1 && dotIndex < path.length() - 1) {
             String suffix = path.substring(dotIndex + 1);
             if(suffix.indexOf(File.separatorChar) <= -1) {
                ext = suffix;
             }
          }

          Logger.log("MINIQBfile", "getfileext: " + ext);
       }

       return ext;
    }

    /**
     * Releases every child, then sends the exit broadcast with the token, then clears context.
     * Calls that need context afterwards find null.
     */
    @Override
    public void dismiss() {
       super.dismiss();
       this.confirmDialog = null;
       Logger.log("FileReaderView", "FileReaderView::dismiss");
       Logger.log("FileReaderView", "FileReaderView::dismiss");
       if(this.controller != null) {
          this.controller.destroy();
       }

       if(this.musicPlayer != null) {
          this.musicPlayer.release();
          this.musicPlayer = null;
       }

       if(this.adController != null) {
          this.adController.release();
       }

       if(this.toolBar != null) {
          this.toolBar.destroy();
       }

       if(this.featureConfig != null) {
          this.featureConfig.dismissMenu();
       }

       if(this.bottomBar != null) {
          this.bottomBar.destroy();
       }

       if(this.loadingView2 != null) {
          this.loadingView2.destroy();
       }

       if(this.contentContainer != null) {
          this.contentContainer.destroy();
       }

       Context ctx = this.getContext();
       this.setRequestState(-1);
       this.bottomBar = null;
       this.loadingView2 = null;
       this.contentContainer = null;
       this.bannerView = null;
       Logger.log("FileReaderView", "cx: " + ctx);
       if(ctx != null) {
          try {
             String packageName;
             if(ctx != null) {
                packageName = ctx.getPackageName();
             } else {
                packageName = null;
             }

             Logger.log("FileReaderView", new StringBuilder().append("packagename: ")
                     .append(packageName == null ? "null" : packageName).toString());
             // Only an exact package name match sends the broadcast, with the token or "" under
             // exitBroadcastAction, to receivers holding messagePermission.
             if(!TextUtils.isEmpty(packageName) && packageName.equals("com.tencent.mm")) {
                Intent intent = new Intent(this.miniqbCallbackAction);
                intent.setPackage(packageName);
                if(ctx != null) {
                   String token = this.getFileToken(this.filePath2);
                   String extraToken;
                   if(TextUtils.isEmpty(token)) {
                      extraToken = "";
                   } else {
                      extraToken = token;
                   }

                   intent.putExtra(this.exitBroadcastAction, extraToken);
                   Logger.log("FileReaderView", "showFileReaderView: sendbroadcast token=" + token);
                   Logger.log("FileReaderView", "send broadcast " + packageName + ", token: " + extraToken);
                }

                ctx.sendBroadcast(intent, this.messagePermission);
             }
          } catch (Exception e) {
             e.printStackTrace();
          }
       }

       this.context = null;
    }

   /**
    * Unregisters the stat and install listeners before dismissing, so no install or download event
    * reaches the released views.
    */
   public void closeReader() {
      Logger.log("FileReaderView", "FileReaderView::close");
      Logger.log("FileReaderView", "FileReaderView::close");
      if(this.downloadListener != null) {
         this.downloadListener.startStatKey = "";
         this.downloadListener.statSuccessKey = "";
         DownloadManager.getInstance().removeListener(this.downloadListener);
      }

      if(this.installListener != null) {
         DownloadManager.getInstance().removeListener(this.installListener);
      }

      this.dismiss();
      // 3072 is FLAG_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN (1024 + 2048). Both are cleared from
      // the window.
      this.getWindow().clearFlags(3072);
      Logger.log("FileReaderView", "FileReaderView::close end");
   }

    boolean isSupportedFormat(String ext) {
       return MiniQbApp.isReaderSupported(ext);
    }

    /**
     * Maps the extension to one toolbar value, checked in this order: a format-reader extension
     * gives 2048, ppt/pptx with the ppt reader gives 8, doc/docx 512, pdf 16384, txt with the txt
     * reader 4096, epub 8192, anything else 0. Needs toolBar to be non-null.
     */
    int getWindowFlags() {
       String ext = getFileExt(this.filePath);
       this.toolBar.setFileExt(ext);
       if(this.isSupportedFormat(ext) && PageSettings.getInstance().isFormatReaderEnabled()) {
          return 2048;
       } else if(!ext.equalsIgnoreCase("ppt") && !ext.equalsIgnoreCase("pptx") || !PageSettings.getInstance().isPptReaderEnabled()) {
          if(!ext.equalsIgnoreCase("doc") && !ext.equalsIgnoreCase("docx")) {
             if(ext.equalsIgnoreCase("pdf")) {
                return 16384;
             } else if(ext.equalsIgnoreCase("txt") && PageSettings.getInstance().isTxtReaderEnabled()) {
                return 4096;
             } else {
                return ext.equalsIgnoreCase("epub") ? 8192 : (!isPlainTextFile(ext)?0:0);
             }
          } else {
             return 512;
          }
       } else {
          return 8;
       }
    }

    /**
     * Case-insensitive membership in SUPPORTED_EXTENSIONS. Null or empty gives false.
     */
    public static boolean isPlainTextFile(String ext) {
       boolean result = false;
       if(!TextUtils.isEmpty(ext)) {
          ext = ext.toLowerCase();
          String[] extensions = SUPPORTED_EXTENSIONS;
          int count = extensions.length;
          int index = 0;

          while(true) {
             if(index >= count) {
                break;
             }

             if(ext.equals(extensions[index])) {
                result = true;
                break;
             }

             ++index;
          }
       }

       return result;
    }

    public void onReaderRefresh() {
    }

   /**
    * Adds the loading layout over the engine only when loading may be shown, showUg succeeded, and
    * doUgCallback has not run yet.
    */
   private void createLoadingView() {
      if(this.canShowLoading) {
         Logger.log("MINIQBfile", "debugUg:createLoading:");
         if(this.cachedFlag != null || !this.isLoadingFinished) {
            return;
         }

         Logger.log("MINIQBfile", "debugUg:createLoading:add");
         this.bottomSheet = new LoadingLayout(this.context);
         FrameLayout frameLayout = bottomSheet.getLayout();
          // A view that already has a parent would make addView throw IllegalStateException, hence
          // the parent check.
          if (frameLayout != null && frameLayout.getParent() != this.controller) {
              FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
              this.controller.addView(frameLayout, params);
          }
      }

   }

   /**
    * Removes the loading layout from the engine and destroys it. Safe to call when none was
    * created.
    */
   private void closeLoadingView() {
      Logger.log("MINIQBfile", "debugUg:closeLoading:");
      if(this.bottomSheet != null) {
         if(this.bottomSheet.getLayout() != null) {
            this.controller.removeView(this.bottomSheet.getLayout());
         }
         if(this.bottomSheet!=null){
            this.bottomSheet.destroy();
         }
         this.bottomSheet=null;
      }

   }

   /**
    * Asks for the ug view "10101". When loading cannot be shown, or showUg failed, the toolbar is
    * attached now. Otherwise it waits for the callback or for the 2000 ms timeout.
    */
   private void showUgView() {
      this.lastPageTime = System.currentTimeMillis();
      this.lastClickTime = System.currentTimeMillis();
      this.canShowLoading = PageSettings.getInstance(this.context).canShowLoading();
      if(!canShowLoading) {
         contentLayout.addView(toolBar);
      }

      ValueCallback callback = new ValueCallback() {

         @Override
         public void onReceiveValue(Object val) {
            onReceiveValue((View) val);
         }

         public void onReceiveValue(View val) {
            Logger.log("MINIQBfile", "debugUg:onReceiveValue: view=" + val);
            // A view arriving before showUg returned success, or after dismiss, is ignored.
            if(context != null && isLoadingFinished) {
               doUgCallback(val, false);
            }
         }
      };
      Bundle bundle=new Bundle();
      Bundle extra=new Bundle();
      extra.putString("filepath",this.filePath2);
      extra.putString("fileext",getFileExt(this.filePath2));
      bundle.putBundle("extra",extra);
      Intent intent=buildSdkIntent(this.context,getFilePathFromJson(this.filePath2));
      bundle.putParcelable("intent",intent);
      int ret=MiniQbApp.getInstance().showUg(this.context,callback,"10101",bundle);
      if(ret >= 0) {
         this.isLoadingFinished = true;
      }

      Logger.log("MINIQBfile", "debugUg:showUg: ret=" + ret + ",mCanShowLoading=" + this.canShowLoading);
      if(!canShowLoading || !isLoadingFinished) {
         // The toolbar may already be attached above, and a second addView would throw.
         if(this.toolBar.getParent() == null) {
            this.contentLayout.addView(this.toolBar);
         }
      } else {
         this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               Logger.log("MINIQBfile", "debugUg:showUg delayed:");
               if(context != null) {
                  // The timeout passes no view, so only the toolbar is attached and the report
                  // uses type "1".
                  doUgCallback(null, true);
               }

            }
         }, 2000L);
      }

   }

    /**
     * Runs at most once per cachedFlag lifetime, whether the callback or the timeout comes first.
     */
    private void doUgCallback(View view, boolean fromTimeout) {
       Logger.log("MINIQBfile", "debugUg:doUgCallback: view=" + view);
       if(this.cachedFlag != null) {
          return;
       }

       this.closeLoadingView();
       this.cachedFlag = new Boolean(false);
       this.cachedFlag = Boolean.valueOf(false);
       if(view != null) {
          this.cachedFlag = Boolean.valueOf(true);
          QBLinearLayout container=new QBLinearLayout(this.getContext());
          container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
          container.addView(view);
          this.toolBar.addView(container);
          // Each layout pass re-sends the ug view's height to the engine, so content can scroll
          // clear of it.
          ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {
                setBottomExtraHeight(view.getHeight());
             }
          };
          view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
       }

       // The toolbar is attached here if neither showUgView nor the callback attached it.
       if(this.toolBar.getParent() == null) {
          this.contentLayout.addView(this.toolBar);
       }

       long cost = 0L;

       try {
          HashMap<String, String> statMap = new HashMap<>();
          String key = "ug_type";
          String value;
           // "1" marks the timeout path and "2" the callback path. The cost is measured from
           // showUgView.
           if(fromTimeout) {
               value="1";
           }else{
               value = "2";
           }
          statMap.put(key,value);
          statMap.put("ug_ext", this.toolBar.getFileExt());
          cost = System.currentTimeMillis() - this.lastClickTime;
          statMap.put("ug_cost_time", Long.toString(cost));
          StatManager.getInstance().reportEvent("miniqb_ug_time", statMap);
       } catch (Exception e) {
          e.printStackTrace();
       }

         Logger.log("MINIQBfile", "debugUg:doUgCallback:end,time:" + cost);
    }

    static {
       tbsDirPath = Environment.getExternalStorageDirectory() + File.separator + "tencent" + File.separator + "tbs";
    }

  private boolean isScrolling = false;

  /**
   * Always creates a toolbar, but sets it up and attaches it only when the toolbar is enabled and
   * the popup menu has flag 0x10000000.
   */
  private void initToolbar() {

    toolBar = new ToolBarView(getContext());
    PageSettings pagesettings = PageSettings.getInstance(context);
    if (pagesettings.isToolbarEnabled() && featureConfig.hasFlag(0x10000000)) {
      int flags = getWindowFlags();
      toolBar.setButtonFlags(flags);
      toolBar.refreshButtons();

      toolBar.setToolBarListener(new ToolBarView.ToolBarListener() {

        @Override
        public void onToolbarShow() {}

        @Override
        public void onToolbarHide() {}

        @Override
        public void onToolbarExpand() {}

        @Override
        public void onToolbarCollapse() {}

        @Override
        public void onToolbarReset() {}

        @Override
        public void onToolbarScroll(int scrollY) {}

        @Override
        public void onToolbarBtnClick(int toolbarBtn) {


          Logger.d("FileReaderView", "onToolbarBtnClick:" + toolbarBtn);

          switch (toolbarBtn) {


            // These button ids share one handler. When the browser is installed, the document
            // opens there with a feature id per button. Otherwise the install or download flow
            // starts.
            case 4:
            case 8:
            case 512:
            case 1024:
            case 2048:
            case 4096:
            case 8192:
            case 16384:
            case 32768:
            {


              final boolean hasBrowser = MiniQbApp.isQbInstalled();
              final boolean hasDown = DownloadManager.getInstance().hasDownloaded();
              Logger.d("FileReaderView",
                      "onToolbarBtnClick: hasInstalledQb=" + hasBrowser + ",hasDownloaded="
                              + hasDown);
              // QQ Browser is installed: handle the button inside the reader
              if (hasBrowser)
              {
                // Button to feature id: 32768 gives 4021, 8 and 16384 give 4012, 4096 and 8192
                // give 4013, 2048 gives 4020, 512 gives 4014. 1024 stays in the reader with action
                // 5036.
                if (toolbarBtn == 32768)
                {
                  startQBForThisDocument(false, 4021, false, null);
                  reportUserBehavior("DNAB02_");

                } else if (toolbarBtn == 8)
                {
                  startQBForThisDocument(false, 4012, false, null);
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1143"));
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG809"));
                } else if (toolbarBtn == 4096)
                {
                  startQBForThisDocument(false, 4013, false, null);
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1164"));
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG817"));

                } else if (toolbarBtn == 8192)
                {
                  startQBForThisDocument(false, 4013, false, null);

                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1171"));
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG856"));
                } else if (toolbarBtn == 2048)
                {
                  startQBForThisDocument(false, 4020, false, null);
                  if ("xlsx".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1129"));
                    StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG841"));

                  } else if ("xls".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("BZDC102");
                    StatManager.getInstance().report("BZDC109");

                  } else if ("pptx".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("AHNG896");
                    StatManager.getInstance().report("AHNG899");

                  } else if ("docx".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("AHNG889");
                    StatManager.getInstance().report("AHNG892");

                  } else if ("doc".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("BZDC202");
                    StatManager.getInstance().report("BZDC209");
                  }

                } else if (toolbarBtn == 1024)
                {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1157"));
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG813"));
                  onReaderRefresh();
                  controller
                          .handleAction(Integer.valueOf(5036), null, null);


                } else if (toolbarBtn == 16384)
                {
                  startQBForThisDocument(false, 4012, false, null);
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1150"));
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG853"));

                } else if (toolbarBtn == 512)
                {
                  startQBForThisDocument(false, 4014, false, null);
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1136"));
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG859"));

                }

                return;
              }


              // QQ Browser is not installed: collect the data for installing or downloading it
              String actionStr = "";
              String intentTitle = "";
              String uploadStandardURL = "";
              String intentDataString = "";


              if (toolbarBtn == 32768) {
                reportUserBehavior("QWER10_");
                intentTitle = appendUserBehavior("QWER13_");
                appendUserBehavior("QWER11_");
                appendUserBehavior("QWER12_");
                actionStr = appendUserBehavior("DNAB03_");
              } else if (toolbarBtn == 1024) {
                onReaderRefresh();

                StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1157"));
                if (!hasDown) {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2057"));
                } else {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1160"));
                }
                intentDataString = "11260";
                intentTitle = DownloadManager.getInstance().resolveKey("BMSY1162");
                uploadStandardURL = MiniQbApp.getUrl("0527");
                actionStr = DownloadManager.getInstance().resolveKey("BMSY1161");


                DownloadManager.getInstance().resolveKey("BMSY1158");
                DownloadManager.getInstance().resolveKey("BMSY1159");


              } else if (toolbarBtn == 8) {
                StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1143"));

                if (!hasDown) {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2075"));
                } else {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1146"));
                }
                intentDataString = "11259";
                intentTitle = DownloadManager.getInstance().resolveKey("BMSY1148");
                uploadStandardURL = MiniQbApp.getUrl("0525");
                actionStr = DownloadManager.getInstance().resolveKey("BMSY1147");


                DownloadManager.getInstance().resolveKey("BMSY1144");
                DownloadManager.getInstance().resolveKey("BMSY1145");

              } else if (toolbarBtn == 4096) {

                StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1164"));
                if (!hasDown) {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2063"));
                } else {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1167"));
                }
                intentDataString = "11262";
                intentTitle = DownloadManager.getInstance().resolveKey("BMSY1169");
                uploadStandardURL = MiniQbApp.getUrl("0528");
                actionStr = DownloadManager.getInstance().resolveKey("BMSY1168");


                DownloadManager.getInstance().resolveKey("BMSY1165");
                DownloadManager.getInstance().resolveKey("BMSY1166");

              } else if (toolbarBtn == 8192) {

                StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1171"));

                if (!hasDown) {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2091"));
                } else {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1174"));
                }
                intentTitle = DownloadManager.getInstance().resolveKey("BMSY1176");
                uploadStandardURL = MiniQbApp.getUrl("0529");
                actionStr = DownloadManager.getInstance().resolveKey("BMSY1175");


                DownloadManager.getInstance().resolveKey("BMSY1172");
                DownloadManager.getInstance().resolveKey("BMSY1173");

              } else if (toolbarBtn == 2048) {


                if (toolBar.isAlternateEntry()) {
                  reportUserBehavior("QWER2_");

                }
                if ("xlsx".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1129"));
                  if (!hasDown)
                  {
                    StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2069"));

                  } else
                  {
                    StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1132"));

                  }
                  intentDataString = "11256";
                  intentTitle = DownloadManager.getInstance().resolveKey("BMSY1134");
                  uploadStandardURL = MiniQbApp.getUrl("0523");
                  actionStr = DownloadManager.getInstance().resolveKey("BMSY1133");

                  DownloadManager.getInstance().resolveKey("BMSY1130");
                  DownloadManager.getInstance().resolveKey("BMSY1131");

                } else if ("xls".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("BZDC102");

                  if (!hasDown)
                  {
                    StatManager.getInstance().report("BZDC106");

                  } else
                  {
                    StatManager.getInstance().report("BZDC107");

                  }
                  intentDataString = "11382";
                  intentTitle = "BZDC108";
                  uploadStandardURL = MiniQbApp.getUrl("0523");

                  DownloadManager.getInstance().resolveKey("BZXLS999");
                } else if ("pptx".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("AHNG896");

                  if (hasDown)
                  {
                    StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG897"));

                  }
                  intentDataString = "11264";
                  intentTitle = DownloadManager.getInstance().resolveKey("AHNG898");
                  uploadStandardURL = MiniQbApp.getUrl("0530");

                  DownloadManager.getInstance().resolveKey("BZPTX999");

                } else if ("docx".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("AHNG889");

                  if (hasDown)
                  {
                    StatManager.getInstance().report("AHNG890");

                  }
                  intentDataString = "11263";
                  intentTitle = "AHNG891";
                  uploadStandardURL = MiniQbApp.getUrl("0531");

                  DownloadManager.getInstance().resolveKey("BZDCX999");
                } else if ("doc".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("BZDC202");
                  if (hasDown)
                  {
                    StatManager.getInstance().report("BZDC207");

                  } else
                  {
                    StatManager.getInstance().report("BZDC206");

                  }
                  intentDataString = "11383";
                  intentTitle = "BZDC208";
                  uploadStandardURL = MiniQbApp.getUrl("0531");

                  DownloadManager.getInstance().resolveKey("BZDC999");
                }
                if (toolBar.isAlternateEntry()) {
                  intentTitle = appendUserBehavior("QWER5_");
                  appendUserBehavior("QWER3_");
                  appendUserBehavior("QWER4_");

                }

              } else if (toolbarBtn == 16384) {
                StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1150"));

                if (!hasDown) {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2085"));
                } else {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1153"));
                }
                intentDataString = "11257";
                intentTitle = DownloadManager.getInstance().resolveKey("BMSY1155");
                uploadStandardURL = MiniQbApp.getUrl("0526");
                actionStr = DownloadManager.getInstance().resolveKey("BMSY1154");


                DownloadManager.getInstance().resolveKey("BMSY1151");
                DownloadManager.getInstance().resolveKey("BMSY1152");

              } else if (toolbarBtn == 512) {
                reportUserBehavior("QWER6_");

                StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1136"));

                if (!hasDown) {

                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("AHNG2097"));
                } else {
                  StatManager.getInstance().report(DownloadManager.getInstance().resolveKey("BMSY1139"));
                }
                intentDataString = "11255";
                intentTitle = appendUserBehavior("QWER9_");
                uploadStandardURL = MiniQbApp.getUrl("0524");
                actionStr = DownloadManager.getInstance().resolveKey("BMSY1140");

                appendUserBehavior("QWER7_");
                appendUserBehavior("QWER8_");

              } else if (toolbarBtn == 4) {

                reportUserBehavior("QWER14_");
                intentTitle = appendUserBehavior("QWER17_");
                appendUserBehavior("QWER15_");
                appendUserBehavior("QWER16_");
              }

              // openType 0 with the install listener registered, so the document opens in the
              // browser after the install finishes.
              DownloadManager.getInstance().setInstallListener(installListener);
              setRequestState(0);

              // The channel comes from ChannelIdTable under source id plus button id. For example
              // source "7" and button 8 look up "78", falling back to the button's default
              // channel.
              String currentFileName = getChannelId(String.valueOf(toolbarBtn), intentDataString);

              Bundle bundle = MenuBundleBuilder.build(MiniQbApp.appContext, "MiniQB", uploadStandardURL, currentFileName);
              reportDownloadClick(true);
              // An already downloaded package is installed directly. Otherwise the upgrade view is
              // shown.
              if (hasDown) {

                DownloadManager.getInstance().installQb(context, actionStr, intentTitle, bundle);
              } else {
                showUpgradeQBView();
              }
              break;
            }
            default:
              break;
          }
        }
      });


      FrameLayout.LayoutParams vlp =
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                      FrameLayout.LayoutParams.WRAP_CONTENT);
      // The toolbar sits at the bottom of the frame with its own height.
      vlp.gravity = Gravity.BOTTOM;
      toolBar.setLayoutParams(vlp);

      if (PageSettings.getInstance(context).isUgEnabled()) {

        Logger.d("MINIQBfile", "debugUg:into showUg");
        // With ug enabled, showUgView decides when the toolbar is attached (to contentLayout).
        // Otherwise it goes into contentLayout2 at once.
        showUgView();
      } else {
        Logger.d("MINIQBfile", "debugUg:into native");
        contentLayout2.addView(toolBar);
      }

      // The 0x400 bit hides the toolbar but keeps its space, since INVISIBLE still takes part in
      // layout.
      if ((flags & 0x400) != 0) {
        toolBar.setVisibility(View.INVISIBLE);
      }

      Logger.d("MINIQBfile", "initBar: flag=" + flags);
      if ((flags == 0x1000) || (flags == 0x2000)) {
        Logger.d("MINIQBfile", "initBar: gone");
      }
    }
  }


  /**
   * Progress text. Tips mode adds the tips text, so 42 gives the tips prefix, the tips text and
   * "(42%)". With no toolbar it returns "".
   */
  String getDownloadingText(int progress) {
    if ((toolBar != null) && (!(toolBar.isTipsMode()))) {
      return ResourceUtils.formatString("reader_downloading_qqbrowser", new Object[]{Integer.valueOf(progress)});

    } else if (toolBar != null) {
      return String.format("%s%s(%d%%)", ResourceUtils.getString("reader_downloading_qqbrowser_tips"), toolBar.getTipsText(), Integer.valueOf(progress));
    }

    return "";
  }


  /**
   * true enters the mode checked through closedFlag: bars shown, buttons reset. false leaves it:
   * bars hidden, buttons rebuilt from getWindowFlags.
   */
  void setToolbarShown(boolean flag) {
    closedFlag = flag;
    if (closedFlag) {
      setBarVisible(true, true);
      if (toolBar != null) {
        toolBar.resetButtons();
        toolBar.refreshButtons();
      }
    } else {
      setBarVisible(false, true);
      if (toolBar != null) {
        toolBar.setButtonFlags(getWindowFlags());
        toolBar.refreshButtons();
      }
    }
  }

    boolean canUseScrollFullScreenMode = false;
    MiniAlertDialog pdfResetDialog;
    private String sourceFilePath;
    private String file_path_no_param;

    /**
     * Posted to the main looper. Tells the engine (action 58) the bottom height to keep clear,
     * reads back whether scroll full-screen is supported, then sends 348 with 500.
     */
    void setBottomExtraHeight(final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putBoolean("extra_scroll_query_support", true);
                Bundle outBundle = new Bundle();
                params.putBoolean("action_doubleTapOrLongPress", true);
                params.putInt("extra_bottom_height", height);
                controller.doAction(58, params, outBundle);
                canUseScrollFullScreenMode = outBundle.getBoolean("extra_supported", false);
                Logger.d("FileReaderView", "mCanUseScrollFullScreenMode:" + canUseScrollFullScreenMode);
                controller.doAction(348, 500, null);
            }
        });
    }

    /**
     * Reports type "4" with the time since lastPageTime, which showUgView or the 5071 callback
     * last set.
     */
    void reportUgTime() {//上报耗时
        Logger.d("MINIQBfile", "fileCost:begin");
        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("ug_ext", toolBar.getUgExt());
        statMap.put("ug_type", "4");
        long costTime = System.currentTimeMillis() - lastPageTime;
        Logger.d("MINIQBfile", "debugUg:showUg:fileCost,time:" + costTime);
        statMap.put("ug_cost_time", Long.toString(costTime));
        StatManager.getInstance().statEvent("miniqb_ug_time", statMap);
    }

    /**
     * Posted to the main looper. Files whose extension contains "ppt" skip action 316. Every file
     * gets the two handle bitmaps and actions 347, 348 and 349.
     */
    void initSelectHandles() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean("enableedit", false);
                args.putBoolean("ui_support_advance", true);

                String ext = getFileExt(file_path_no_param);
                if (!TextUtils.isEmpty(ext) && (!ext.toLowerCase().contains("ppt"))) {
                    controller.doAction(316, args, null);
                }

                Bitmap left = ResourceUtils.getBitmap("readercontent_select_left");
                Bitmap right = ResourceUtils.getBitmap("readercontent_select_right");

                controller.doAction(345, left, 1);
                controller.doAction(346, right, 3);

                controller.doAction(347, 0x4550AA38, null);
                controller.doAction(348, 500, null);
                controller.doAction(349, null, null);
            }
        });
    }

    /**
     * Version type 1 allows the UG. Types above 1 allow it only when the bundle's "sx" truncates
     * to 0 (for example 0.6 does, 12.3 does not). Any other type, or no bundle, refuses.
     */
    private boolean isUGStyleBefore202009Click(Bundle bundle){
        boolean canShow = true;

        int mFileReaderVersionType = PageSettings.getInstance(context).getFileReaderVersionType();
        if(1 != mFileReaderVersionType){
            if(mFileReaderVersionType > 1 && bundle instanceof Bundle) {
                float touchX = bundle.getFloat("sx", 0);
                int touchXInt = (int) touchX;
                if (touchXInt == 0) {
                    reportStatEvent("miniqb_fileoperation", "checkfilepluginversion01","low");
                } else {
                    reportStatEvent("miniqb_fileoperation", "checkfilepluginversion01","ok");
                    canShow = false;
                }
            }else{
                canShow = false;
            }
        }
        Log.d("FileReaderView","canShowUGStyleBefore202009Click is "+canShow);
        return canShow;
    }

    /**
     * Returns false, so the action 4 branch in CommonNotifyRunnable does not reach showUgInZoom.
     */
    private boolean shouldShowUgNow(Bundle params) {
        return false;
    }

    /**
     * Type 1 passes whenever the switch is on. Other types need this click within the radius of
     * the previous one and within the time gap. For example ratio 2 turns x 400 into 200 px, and a
     * click 10 dp away 1500 ms later passes with radius 30 and gap 2 s.
     */
    private boolean ruleToShowUGInClickAndClick(Bundle bundle, int type) {
        boolean isShowUG = false;
        boolean isShowUGClickAndClick_temp = PageSettings.getInstance(context).isShowUGClickAndClickEnable();
        if (!isShowUGClickAndClick_temp) {
            Logger.d("FileReaderView", "isShowUGClickAndClickEnable is false");
        } else {
            if (type == 1) {
                isShowUG = true;
            } else {
                Logger.d("FileReaderView", "type = 3 " + " last_x_type_3_px is " + mLastX + " last_y_type_3_px is " + mLastY);
                int last_x_type_3_dp = UiUtils.pxToDp(mLastX);
                int last_y_type_3_dp = UiUtils.pxToDp(mLastY);
                float now_x_type_3 = bundle.getFloat("x", 0);
                float now_y_type_3 = bundle.getFloat("y", 0);
                float scale = bundle.getFloat("ratio", 1);
                int now_x_type_3_px = (int) (now_x_type_3 / scale);
                int now_y_type_3_px = (int) (now_y_type_3 / scale);
                Logger.d("FileReaderView", "type = 3 " + " now_x_type_3_px is " + now_x_type_3_px + " now_y_type_3_px is " + now_y_type_3_px);
                int now_x_type_3_dp = UiUtils.pxToDp(now_x_type_3_px);
                int now_y_type_3_dp = UiUtils.pxToDp(now_y_type_3_px);
                Logger.d("FileReaderView", "type = 3 " + " now_x_type_3_dp is " + now_x_type_3_dp + " now_y_type_3_dp is " + now_y_type_3_dp);
                Logger.d("FileReaderView", "type = 3 " + " last_x_type_3_dp is " + last_x_type_3_dp + " last_y_type_3_dp is " + last_y_type_3_dp);
                int distance_dp = UiUtils.distance(now_x_type_3_dp, now_y_type_3_dp, last_x_type_3_dp, last_y_type_3_dp);
                Logger.d("FileReaderView", "type = 3 " + " distance_dp is " + distance_dp);
                int radius = PageSettings.getInstance(context).getRadiusInClickAndClickDP();
                Log.d("FileReaderView", "ruleToShowUGInClickAndClick getRadiusInClickAndClickDP is " + radius);
                int time_gap_s = PageSettings.getInstance(context).getTimeGapInClickAndClickSecond();
                Log.d("FileReaderView", "ruleToShowUGInClickAndClick getTimeGapInClickAndClickSecond is " + time_gap_s);
                // The current click becomes the reference for the next one before the test, so a
                // failed pair still moves the reference.
                mLastX = now_x_type_3_px;
                mLastY = now_y_type_3_px;
                long timeStamp = clickTimestamp;
                clickTimestamp = System.currentTimeMillis();
                if (distance_dp <= radius) {
                    if ((System.currentTimeMillis() - timeStamp) < (time_gap_s * 1000)) {
                        isShowUG = true;
                    }
                }
            }
        }
        return isShowUG;
    }

    /**
     * On focus gain, an active selection in long-click position 0 is ended with action 33, the
     * action logged as EXITSELECTMODE. Any focus gain clears hasUgView.
     */
    private void onSelectChanged(boolean selectMode) {
        if (selectMode) {
            if (isSelectMode) {
                if (PageSettings.getInstance(context).getLongClickUgPosition() == 0) {
                    controller.doAction(33, null, null);
                }
            }
            hasUgView = false;
        }
    }

    /**
     * pdf and txt are forced to position 1. For positions 0 to 3, doc and docx get their own slot
     * ids. Any other extension keeps the passed id.
     */
    private String getPosId(String posId) {
        int mFileReaderVersionType = PageSettings.getInstance(context).getLongClickUgPosition();
        String file_path = file_path_no_param;
        String ext_temp = getFileExt(file_path);
        if (!TextUtils.isEmpty(ext_temp)) {
            if (ext_temp.toLowerCase().contains("pdf") || ext_temp.toLowerCase().contains("txt")) {
                mFileReaderVersionType = 1;
            }
        }
        if (mFileReaderVersionType == 0) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10103";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10106";
            }
        } else if (mFileReaderVersionType == 1) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10142";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10143";
            }
        } else if (mFileReaderVersionType == 2) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10133";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10135";
            }
        } else if (mFileReaderVersionType == 3) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10137";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10139";
            }
        }
        return posId;
    }

    /**
     * A non-Bundle value ends the selection and hides the long-click UI. A Bundle describes the
     * selection and shows either the copy/edit menu or the UG view, depending on position and file
     * type.
     */
    private void showUgInLongClick(Object value) {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
            contentLayout2.removeView(dragView);
            dragView = null;
            Log.d("FileReaderView", "showUGInLongClick removeView mZoomUGView");
        }
        if (!(value instanceof Bundle)) {
            isSelectMode = false;
            int mFileReaderVersionType = PageSettings.getInstance(context).getLongClickUgPosition();
            String file_path = file_path_no_param;
            String ext_temp = getFileExt(file_path);
            if (!TextUtils.isEmpty(ext_temp)) {
                if (ext_temp.toLowerCase().contains("pdf") || ext_temp.toLowerCase().contains("txt")) {
                    mFileReaderVersionType = 1;
                }
            }
            Log.d("FileReaderView", "showUGInLongClick remove view position is " + mFileReaderVersionType);
            if (mFileReaderVersionType == 1) {
                setLongClickMenuVisible(true);
            } else if (mFileReaderVersionType > 1) {
                Log.d("FileReaderView", "showUGInLongClick remove view mViewUGLongClick is " + mUgView);
                if (mUgView != null) {
                    mUgView.setVisibility(View.GONE);
                    contentLayout2.removeView(mUgView);
                }
            }
        } else {
            reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "show");
            Bundle params = (Bundle) value;
            int left = params.getInt("left");
            int top = params.getInt("top");
            int right = params.getInt("right");
            int bottom = params.getInt("bottom");
            Rect rect = new Rect(left, top, right, bottom);
            boolean supportedit = params.getBoolean("supportedit", false);
            boolean copyneedrequest = params.getBoolean("getCopyNeedRequest", false);
            // bits 1 and 2: copy menu, bit 8: edit menu
            int flag = 0;
            if (copyneedrequest) {
                flag |= 1;
            } else {
                flag |= 2;
            }
            if (supportedit) {
                flag |= 8;
            }
            // Position 0, and spreadsheets at any position, go to the edit flow through fileInfo
            // instead of a menu.
            int mFileReaderVersionType = PageSettings.getInstance(context).getLongClickUgPosition();
            String posId = "";
            String file_path = file_path_no_param;
            String ext_temp = getFileExt(file_path);

            if (!TextUtils.isEmpty(ext_temp)) {
                if (ext_temp.toLowerCase().contains("pdf") || ext_temp.toLowerCase().contains("txt")) {
                    mFileReaderVersionType = 1;
                }
            }
            Log.d("FileReaderView", "showUGInLongClick position is " + mFileReaderVersionType);
            if (mFileReaderVersionType == 0) {
                isSelectMode = true;
                fileInfo.actionType = 2;
                mainHandler.removeCallbacks(fileInfo);
                mainHandler.postDelayed(fileInfo, 16);
                reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is 0");
                return;
            }
            if (mFileReaderVersionType > 0) {
                posId = getPosId("");
            }
            Log.d("FileReaderView", "showUGInLongClick posID is " + posId);

            String selectText = params.getString("selectContent");
            Log.d("FileReaderView", "showUGInLongClick selectText is " + selectText);
            if (mFileReaderVersionType == 1) {
                if (ext_temp.toLowerCase().contains("xls") || ext_temp.toLowerCase().contains("xlsx")) {
                    isSelectMode = true;
                    fileInfo.actionType = 2;
                    mainHandler.removeCallbacks(fileInfo);
                    mainHandler.postDelayed(fileInfo, 16);
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is " + mFileReaderVersionType + " and file is " + ext_temp);
                    return;
                }

                if ((flag & 1) == 1 || (flag & 2) == 2) {
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyshow_position_" + mFileReaderVersionType + "_" + ext_temp);
                }
                if ((flag & 8) == 8) {
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "editshow_position_" + mFileReaderVersionType + "_" + ext_temp);
                }

                showLongClickMenu(flag);

                setLongClickMenuVisible(false);
                controller.doAction(32, params, null);

                if (TextUtils.isEmpty(selectText)) {
                    selectText = params.getString("selectContent");
                    Log.d("FileReaderView", "showUGInLongClick 2nd selectText is " + selectText);
                }
                showSelectView(rect, selectText);

                reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is " + mFileReaderVersionType);
            } else if (mFileReaderVersionType > 1) {
                if (ext_temp.toLowerCase().contains("xls") || ext_temp.toLowerCase().contains("xlsx")) {
                    isSelectMode = true;
                    fileInfo.actionType = 2;
                    mainHandler.removeCallbacks(fileInfo);
                    mainHandler.postDelayed(fileInfo, 16);
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is " + mFileReaderVersionType + "  and file is " + ext_temp);
                    return;
                }
                // the UG view needs version 706 or later
                if (getUgVersion() < 706) {
                    fileInfo.actionType = 2;
                    mainHandler.removeCallbacks(fileInfo);
                    mainHandler.postDelayed(fileInfo, 16);
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_error", "ugversion_low");
                    return;
                } else {
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_ok", "ugversion_ok");
                }
                int viewWidth = 0;
                if (mFileReaderVersionType == 2) {
                    viewWidth = UiUtils.dpToPx(181.0F);
                } else if (mFileReaderVersionType == 3) {
                    viewWidth = UiUtils.dpToPx(124.0F);
                }
                int text_width = right - left;
                int center_x = (text_width) / 2;
                // Centred over the selection and kept inside the frame. For example left 100,
                // right 500 and a 543 px view give 100 + 200 - 271 = 29, then clamped to [0, width
                // - 543].
                int x_addView = Math.min(Math.max(left + center_x - viewWidth / 2, 0), contentLayout2.getWidth() - viewWidth);

                int y_addView_temp = top - UiUtils.dpToPx(117.0F);
                if(mFileReaderVersionType == 3){
                    y_addView_temp = top - UiUtils.dpToPx(112.0F);
                }

                boolean isOnFirstLine = false;
                // A view that would reach into the title bar moves below the selection, and the UG
                // is told to point its arrow up.
                if (y_addView_temp < adController.getHeight()) {
                    isOnFirstLine = true;
                    y_addView_temp = bottom + mOffsetTop + mOffsetBottom;
                }

                int y_addView = y_addView_temp;
                // While the selection is being dragged, the existing view only moves, and only
                // when its position changed.
                if (isSelectMode && mUgView != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mUgView.getLayoutParams());
                    int currentLeft = lp.leftMargin;
                    int currentTop = lp.topMargin;
                    if (currentLeft == x_addView && currentTop == y_addView) {
                        Log.d("FileReaderView", "showUGInLongClick when selecting same left and top no change UG View Position");
                    } else {
                        lp.leftMargin = x_addView;
                        lp.topMargin = y_addView;
                        mUgView.setLayoutParams(lp);
                        Log.d("FileReaderView", "showUGInLongClick when selecting change UG View Position");
                    }
                    return;
                } else {
                    Bundle b = new Bundle();
                    Bundle b_extra = new Bundle();
                    b_extra.putString("filepath", file_path_no_param);
                    b_extra.putString("fileext", getFileExt(file_path_no_param));
                    b_extra.putString("filename", getFileName(sourceFilePath));
                    b_extra.putBoolean("force_arrow_up", isOnFirstLine);

                    int click_x = left + ((right - left) / 2);
                    int click_y = bottom;
                    // The selection centre must lie inside the frame. It is then sent relative to
                    // the frame centre, so x 300 in a 1080 px frame becomes -240.
                    if (click_x < 0 || click_x > contentLayout2.getWidth()) {
                        Log.d("FileReaderView", "showUGInLongClick x error is " + click_x);
                        return;
                    }

                    if (click_y < 0 || click_y > contentLayout2.getHeight()) {
                        Log.d("FileReaderView", "showUGInLongClick y error is " + click_y);
                        return;
                    }

                    Log.d("FileReaderView", "showUGInLongClick x is " + click_x + " y is " + click_y + " getWidth is " + contentLayout2.getWidth() + " getHeight is " + contentLayout2.getHeight());
                    click_x = click_x - (contentLayout2.getWidth() / 2);
                    click_y = click_y - (contentLayout2.getHeight() / 2);
                    Log.d("FileReaderView", "showUGInLongClick click_x_for_ug is " + click_x + " click_y_for_ug is " + click_y);

                    b_extra.putInt("click_x", click_x);
                    b_extra.putInt("click_y", click_y);
                    b_extra.putBoolean("ug_progressing", isDragging);
                    b_extra.putString("selectText", selectText);
                    b.putBundle("extra", b_extra);
                    b.putParcelable("intent", buildSdkIntent(context, getFilePathFromJson(file_path_no_param)));
                    if (!TextUtils.isEmpty(posId)) {
                        final int position = mFileReaderVersionType;
                        final int ugViewWidth = viewWidth;
                        final String ugPosId = posId;
                        ValueCallback callback = new ValueCallback() {

                            @Override
                            public void onReceiveValue(Object o) {
                                handleView((View) o);
                            }

                            public void handleView(View view) {
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue value is " + view);
                                if (view != null) {
                                    // A "progress" view is placed under the title bar at 60 dp
                                    // tall. Any other view becomes the UG bubble at the computed
                                    // position.
                                    if ("progress".equals(view.getTag())) {
                                        isDragging = true;

                                        mProgressView = view;

                                        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.MATCH_PARENT,
                                                UiUtils.dpToPx(60.0F));
                                        slp.topMargin = adController.getHeight();

                                        contentLayout2.addView(view, slp);
                                    } else {
                                        int viewHeight = 0;
                                        if (position == 2) {
                                            controller.doAction(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick EXITSELECTMODE ");

                                            viewHeight = UiUtils.dpToPx(117.0F);
                                        } else if (position == 3) {
                                            viewHeight = UiUtils.dpToPx(112.0F);
                                        }
                                        mUgView = view;
                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ugViewWidth, viewHeight);
                                        lp.leftMargin = x_addView;
                                        lp.topMargin = y_addView;
                                        Log.d("FileReaderView", "showUGInLongClick onReceiveValue x_addView is " + x_addView + " y_addView is " + y_addView + " getWidth is " + ugViewWidth + " getHeight is " + viewHeight);
                                        contentLayout2.addView(view, lp);
                                        reportStatEvent("miniqb_fileoperation", "showUGInLongClick_callback", "view_" + ugPosId + "_" + position);
                                    }
                                }
                            }
                        };

                        ValueCallback progressCallback = new ValueCallback() {

                            @Override
                            public void onReceiveValue(Object o) {
                                handleBundle((Bundle) o);
                            }

                            public void handleBundle(Bundle bundle) {
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue bundle is " + bundle);
                                // Progress starting removes the bubble and ends the selection.
                                // Progress ending removes the progress strip.
                                if (bundle != null && bundle.containsKey("progress")) {
                                    boolean isProgress = bundle.getBoolean("progress", false);
                                    if (isProgress) {
                                        if (mUgView != null) {
                                            mUgView.setVisibility(View.GONE);
                                            contentLayout2.removeView(mUgView);

                                            controller.doAction(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick removeView mViewUGLongClick");
                                        }
                                    } else {
                                        isDragging = false;

                                        if (mProgressView != null) {
                                            mProgressView.setVisibility(View.GONE);
                                            contentLayout2.removeView(mProgressView);
                                        }
                                    }
                                }
                            }
                        };
                        Log.d("FileReaderView", "showUGInLongClick ret is " + MiniQbApp.getInstance().showUgView(context, callback, posId, b, progressCallback));
                        reportStatEvent("miniqb_fileoperation", "showUGInLongClick_showUgView", posId + "_" + mFileReaderVersionType);
                        reportStatEvent("miniqb_fileoperation_nosample1", "showUGInLongClick_showUgView", posId + "_" + mFileReaderVersionType);
                    }
                }
            }

            // Reached when no early return fired. The next click cannot pair with an earlier one
            // because clickTimestamp is reset.
            isSelectMode = true;
            clickTimestamp = 0;
        }
    }

    private static final String TAG = "FileReaderView";
    FileImageScanView imageScanView;
    /**
     * Handler on the main looper for every posted UI step: fileInfo, the toolbar refresh and the
     * engine actions.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the silent-download condition in the 12 callback is marked once per process, not
     * once per dialog.
     */
    static boolean sFlagSet;
    LongClickMenu longClickMenu;
    private String REQ_FEATURE_ID = "REQ_FEATURE_ID";
    private boolean isPrepared = false;
    private boolean isResumed = false;
    QBTextView textView = null;

    static {
        FileReaderView.sFlagSet = false;
    }

    /**
     * Returns false when args is not a Bundle, when getUgVersion() is below 706, or when the tap
     * lies outside the content layout. It returns true both when the view is requested and when no
     * slot id matches.
     */
    private boolean showUgInClickAndClick(final Object args, int uiStyle) {
        // ret stays false through every check that rejects the tap.
        boolean ret = false;

        if (!(args instanceof Bundle)) {
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "01");
            return ret;
        }
        if (getUgVersion() < 706) {
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "ugversion_low");
            return ret;
        }
        reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_ok", "ugversion_ok");

        Bundle ugInputBundle = (Bundle) args;
        int x = (int) ugInputBundle.getFloat("sx", 0);
        int y = (int) ugInputBundle.getFloat("sy", 0);

        // The tap must lie strictly inside the frame, so 0 and the full width are both rejected.
        if (x <= 0 || x >= contentLayout2.getWidth()) {
            Log.d(TAG, "showUGInClickAndClick x error is " + x);
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "02" + "_" + x + "_" + contentLayout2.getWidth());
            return ret;
        }
        reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_ok", "01");

        if (y <= 0 || y >= contentLayout2.getHeight()) {
            Log.d(TAG, "showUGInClickAndClick y error is " + y);
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "03" + "_" + y + "_" + contentLayout2.getHeight());
            return ret;
        }

        Log.d(TAG, "showUGInClickAndClick x is " + x + " y is " + y + " getWidth is " + contentLayout2.getWidth() + " getHeight is " + contentLayout2.getHeight());
        // click position relative to the center of the content layout
        final int click_x_for_ug = x - contentLayout2.getWidth() / 2;
        final int click_y_for_ug = y - contentLayout2.getHeight() / 2;
        Log.d(TAG, "showUGInClickAndClick click_x_for_ug is " + click_x_for_ug + " click_y_for_ug is " + click_y_for_ug);

        // pick the UG slot id from the configured position, the UI style and the file type
        String posID = "";
        // Slot ids exist only for doc and docx. Any other combination leaves posID empty, which
        // returns true without showing anything.
        int position = PageSettings.getInstance(context).getUgClickPosition();
        Log.d(TAG, "showUGInClickAndClick position is " + position);
        if (position == 1) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10124";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10125";
            }
        } else
        if (position == 2 && uiStyle == 3) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10130";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10131";
            }
        } else
        if (position == 2 && uiStyle == 1) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10132";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10134";
            }
        } else
        if (position == 3 && uiStyle == 3) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10140";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10141";
            }
        } else
        if (position == 3 && uiStyle == 1) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10136";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10138";
            }
        }
        Log.d(TAG, "showUGInClickAndClick posID is " + posID);
        if (TextUtils.isEmpty(posID)) {
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "10");
            ret = true;
            return ret;
        }

        Bundle bundle = new Bundle();
        Bundle extra = new Bundle();
        extra.putString("filepath", filePath2);
        extra.putString("fileext", getFileExt(filePath2));
        extra.putString("filename", getFileName(filePath));
        extra.putInt("click_x", click_x_for_ug);
        extra.putInt("click_y", click_y_for_ug);
        extra.putBoolean("ug_progressing", isDragging);
        bundle.putBundle("extra", extra);
        bundle.putParcelable("intent", buildSdkIntent(context, getFilePathFromJson(filePath2)));

        final String posIdForUg = posID;
        final int posForUG = position;
        final int uiStyleForUG = uiStyle;
        ValueCallback callback = new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                onUgViewReady((View)value);
            }

            public void onUgViewReady(View value) {
                Log.d(TAG, "showUGInClickAndClick onReceiveValue value is " + value);
                if (null != value) {
                    //value effective
                    isDragging = true;
                    mProgressView = value;
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(60.0F));
                    flp.topMargin = adController.getHeight();
                    contentLayout2.addView(value, flp);
                    reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_callback", "view" + "_" + posIdForUg + "_" + posForUG + "_" + uiStyleForUG);
                }
            }
        };

        ValueCallback progressCallback = new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                onUgProgress((Bundle)value);
            }

            public void onUgProgress(Bundle value) {
                Log.d(TAG, "showUGInClickAndClick onReceiveValue bundle is " + value);
                if (null != value) {
                    //bundle effective
                    if (value.containsKey("progress")) {
                        if (!value.getBoolean("progress", false)) {
                            //progress false
                            isDragging = false;
                            if (mProgressView != null) {
                                mProgressView.setVisibility(View.GONE);
                                contentLayout2.removeView(mProgressView);
                            }
                        }
                    }
                }
            }
        };

        reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_showUgView", posID + "_" + position + "_" + uiStyle);
        int showResult = MiniQbApp.getInstance().showUgView(context, callback, posID, bundle, progressCallback);
        // Set before the callback arrives, so further click-and-click checks are blocked until
        // focus returns.
        hasUgView = true;
        Log.d(TAG, "showUGInClickAndClick ret is " + showResult);
        ret = true;
        return ret;
    }

    private void showUgInZoom() {
        Log.d(TAG, "ShowUGInZoom");
    }

    /**
     * Keeps one menu per style. A different style drops the cached menu, so the next one is built
     * with the new style and a fresh listener.
     */
    void showLongClickMenu(final int style) {
        if (this.longClickMenu != null && style != this.longClickMenu.getStyle()) {
            this.longClickMenu = null;
        }
        if (this.longClickMenu == null) {
            this.longClickMenu = new LongClickMenu(FileReaderView.this.getContext());
            this.longClickMenu.setStyle(style);
            this.longClickMenu.setBridge(this.controller);
            LongClickMenu.OnActionListener listener = new LongClickMenu.OnActionListener() {
                @Override
                public void onAction(int actionId, Object value, Object extra) {
                    switch (actionId) {
                        case 3040: {
                            final String ext = FileReaderView.getFileExt(FileReaderView.this.filePath2);
                            final int pos = PageSettings.getInstance(FileReaderView.this.context).getUgLongClickPosition();
                            FileReaderView.this.reportStatEvent("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyclick" + "_" + "position" + "_" + pos + "_" + ext);
                            // A String value is the selected text: it is copied and the selection
                            // is ended. A Boolean true extra sends 10005 instead.
                            if (value instanceof String) {
                                final String copyText = (String)value;
                                if (!TextUtils.isEmpty((CharSequence)copyText)) {
                                    ClipboardManagerAdapter.setText(FileReaderView.this.context, copyText);
                                    Toast.makeText(FileReaderView.this.context, (CharSequence)ResourceUtils.getString("reader_copy_to_paste"), 0).show();
                                }
                                FileReaderView.this.controller.doAction(Integer.valueOf(33), null, null);
                                break;
                            }
                            if (extra instanceof Boolean && (boolean)extra) {
                                FileReaderView.this.controller.doAction(Integer.valueOf(10005), null, null);
                                break;
                            }
                            break;
                        }
                        case 3041: {
                            final String ext = FileReaderView.getFileExt(FileReaderView.this.filePath2);
                            final int pos = PageSettings.getInstance(FileReaderView.this.context).getUgLongClickPosition();
                            FileReaderView.this.reportStatEvent("miniqb_fileoperation","showUGInLongClick_miniqbmenu", "editclick" + "_" + "position" + "_" + pos + "_" + ext);
                            // Edit posts the type 2 notification, which may show the UG dialog,
                            // ends the selection and hides the menu.
                            FileReaderView.this.fileInfo.actionType = 2;
                            FileReaderView.this.mainHandler.removeCallbacks((Runnable)FileReaderView.this.fileInfo);
                            FileReaderView.this.mainHandler.postDelayed((Runnable)FileReaderView.this.fileInfo, 16L);
                            FileReaderView.this.controller.doAction(Integer.valueOf(33), null, null);
                            FileReaderView.this.setLongClickMenuVisible(true);
                            break;
                        }
                        case 3042: {
                            FileReaderView.this.controller.doAction(Integer.valueOf(33), null, null);
                            FileReaderView.this.setLongClickMenuVisible(true);
                            Toast.makeText(FileReaderView.this.context, (CharSequence)"search", 0).show();
                            break;
                        }
                        case 3043: {
                            if (PageSettings.getInstance(FileReaderView.this.context).isImageLongClickEnabled()) {
                                // The choice is remembered, and the bitmap is requested with 334.
                                // The engine answers with 5049 type 307, which either views (3043)
                                // or saves (3044) it.
                                FileReaderView.this.activePointerId = 3043;
                                FileReaderView.this.controller.doAction(Integer.valueOf(334), null, new Bundle());
                                FileReaderView.this.setLongClickMenuVisible(true);
                                break;
                            }
                            break;
                        }
                        case 3044: {
                            if (PageSettings.getInstance(FileReaderView.this.context).isImageLongClickEnabled()) {
                                FileReaderView.this.activePointerId = 3044;
                                FileReaderView.this.controller.doAction(Integer.valueOf(334), null, new Bundle());
                                FileReaderView.this.setLongClickMenuVisible(true);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            this.longClickMenu.setOnActionListener(listener);
        }
    }

    public void showSelectView(final Rect rect, final String text) {
        Logger.d("ReaderFeatureWrapper", "showSelectView ...");
        if (this.longClickMenu != null) {
            this.longClickMenu.show(rect, text);
        }
    }

    public void setLongClickMenuVisible(final boolean bShow) {
        if (this.longClickMenu != null) {
            this.longClickMenu.updateVisibility(bShow);
        }
    }

    @Override
    public void onCallBackAction(final Integer actionType, final Object args, final Object result) {
        Logger.d(TAG, "onCallBackAction actionType:" + actionType + " args" + args + " result" + result);
        switch (actionType) {

            // Runs the after-load setup: selection handles, ug time report, bottom height set to
            // the title bar height, and the loading overlay.
            case 12:
                initSelectHandles();
                reportUgTime();
                setBottomExtraHeight(titleBarHeight);
                createLoadingView();
                final boolean wifionly = MidPageSettings.getUpdateQbWifiControlFileReaderStatus(this.context);
                boolean remoteswitch = false;
                try {
                    remoteswitch = PageSettings.getInstance(this.context).isSilentDownloadEnabled();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean netstate = Apn.isNetworkConnected();
                Logger.d(TAG, "onCallBackAction actionType:" + ",remoteSwich=" + remoteswitch + ",wifiSwitch=" + wifionly);
                // Once network, remote switch, wifi setting and an idle download manager all
                // agree, sFlagSet is set, so later dialogs in this process skip this branch.
                if (netstate && !FileReaderView.sFlagSet && remoteswitch && !DownloadManager.getInstance().isDownloading() && wifionly) {
                    Logger.d(TAG, "startSilentDownload");
                    FileReaderView.sFlagSet = true;
                    break;
                }
                break;
            case 5012:
                // args is unboxed as an Integer. 0 sends the saved open bundle back with the
                // banner view.
                if ((int) args == 0) {
                    this.controller.showBanner(savedState, getBannerView());
                    break;
                }
                break;
            case 5045:
                if (result instanceof Bundle) {
                    ((Bundle) result).putInt("TitleHeight", titleBarHeight);
                    break;
                }
                break;
            case 5047:
                if (result instanceof Bundle) {
                    ((Bundle) result).putInt("VisbleTitleHeigh", titleBarHeight);
                    break;
                }
                break;
            case 5050:
                if (args instanceof Boolean) {
                    // A lock hides the toolbar and deactivates the banner, and an unlock restores
                    // both.
                    final boolean islock = (boolean) args;
                    if (this.toolBar != null) {
                        this.toolBar.setBarVisible(!islock, true);
                    }
                    if (this.bannerView != null) {
                        this.bannerView.setActive(!islock);
                    }
                    break;
                }
                break;
            case 5060:
                Logger.d("MINIQBfile", "NOTIFY_QUERY_ENCRYPT_SUPPORT: ");
                if (result != null && result instanceof Bundle) {
                    ((Bundle) result).putBoolean("encrypt_support", true);
                    break;
                }
                break;
            case 5061:
                Logger.d("MINIQBfile", "NOTIFY_REQUEST_ENCRYPT_INPUT_PWD: ");
                this.setupCommandHandler();
                break;
            case 5063: {
                Logger.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: ");
                // Only an explicit false "validpass" shows the retry dialog. A missing key counts
                // as valid.
                if (args instanceof Bundle && !((Bundle) args).getBoolean("validpass", false)) {
                    Logger.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: err");
                    this.showRetryDialog(ResourceUtils.getString("reader_encrpyted_error_txt"), ResourceUtils.getString("reader_encrpyted_failed_retry"));
                    break;
                }
                break;
            }
            case 5071: {
                lastPageTime = System.currentTimeMillis();
                break;
            }
            // Marks the selection menu as custom, so the engine leaves the menu to
            // showUgInLongClick.
            case 5072: {
                if (result instanceof Bundle) {
                    ((Bundle) result).putBoolean("custom_selectmenu", true);
                }
                this.showUgInLongClick(args);
                break;
            }
            case 5073: {
                if (result instanceof Bundle) {
                    ((Bundle) result).putBoolean("custom_selectmenu", true);
                }
                this.setLongClickMenuVisible(true);
                break;
            }
            case 6000: {
                if (args instanceof Bundle) {
                    // Match index and total go to the find bar only while one is bound.
                    int curIdx = ((Bundle) args).getInt("find_curIdx");
                    int nTotal = ((Bundle) args).getInt("find_total");
                    if (this.findBar != null) {
                        this.findBar.updateMatches(curIdx, nTotal, false);
                    }
                }
                break;
            }
            case 19:
                if (args instanceof Bundle) {
                    boolean toolbar = ((Bundle) args).getBoolean("more_menu");
                    Logger.d(TAG, "onCallBackAction menu=" + toolbar);
                    break;
                }
                break;
            case 5049:
                if (args instanceof Bundle) {
                    int type = ((Bundle) args).getInt("action_type", -1);
                    Bundle bundle = ((Bundle) args).getBundle("action_args");
                    int left = -1;
                    if (bundle != null) {
                        left = bundle.getInt("left", -1);
                    }
                    if (PageSettings.getInstance(this.context).isImageLongClickEnabled()) {
                        this.hideLongClickImgView();
                    }
                    Logger.d(TAG, "NOTIFY_Common_Info type is " + type + " left is " + left);

                    // Click, double-click and zoom types go through the shared runnable, which
                    // keeps only the last request within 16 ms.
                    if (type == 0 || type == 1 || type == 3 || type == 4) {
                        this.fileInfo.actionType = type;
                        this.fileInfo.params = (Bundle) args;
                        this.mainHandler.removeCallbacks((Runnable) this.fileInfo);
                        this.mainHandler.postDelayed((Runnable) this.fileInfo, 16L);
                        break;
                    }
                    // Type 306 with a bitmap rectangle shows the image menu (style 48) over it and
                    // starts the 1000 ms guard used by hideLongClickImgView.
                    if (type == 306 && left != -1) {
                        this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "");
                        if (PageSettings.getInstance(this.context).isImageLongClickEnabled()) {
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "switch_ok");
                            final Bundle bundleParams = (Bundle) args;
                            final Rect rect = new Rect(bundle.getInt("left"), bundle.getInt("top"), bundle.getInt("right"), bundle.getInt("bottom"));
                            Logger.d(TAG, "NOTIFY_Common_Info longclick bitmap");
                            this.showLongClickMenu(48);
                            this.setLongClickMenuVisible(false);
                            this.showSelectView(rect, "");
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "show_menu");
                            this.dragStartTime = System.currentTimeMillis();
                            break;
                        }
                        break;
                    }
                    else {
                        // Type 307 carries the requested bitmap and is handled only when image
                        // long-click is enabled.
                        if (type != 307 || result == null || !(result instanceof Bitmap) || !PageSettings.getInstance(this.context).isImageLongClickEnabled()) {
                            break;
                        }
                        this.imageScanView = new FileImageScanView(this.context, this);
                        if (this.activePointerId == 3044) {
                            this.imageScanView.saveImage((Bitmap) result);
                            Toast.makeText(this.context, (CharSequence) "\u5df2\u4fdd\u5b58\u5230\u7cfb\u7edf\u76f8\u518c", 1).show();
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "click_save");
                            this.activePointerId = -1;
                            break;
                        }
                        if (this.activePointerId == 3043) {
                            this.imageScanView = new FileImageScanView(this.context, this, (Bitmap) result, this.contentLayout2.getWidth());
                            this.contentLayout2.addView(this.imageScanView, new FrameLayout.LayoutParams(-1, -1));
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "click_scan");
                            this.activePointerId = -1;
                            Logger.d(TAG, "FileImageScanView");
                            break;
                        }
                        break;
                    }
                }
                else {
                    break;
                }
            case 5000:
                Bundle bundleout = null;
                // The animating state is written into the engine's bundle. Without one it goes
                // into a throwaway bundle.
                if (result instanceof Bundle) {
                    bundleout = (Bundle) result;
                }
                else {
                    bundleout = new Bundle();
                }
                bundleout.putBoolean("is_bar_animating", this.isBarAnimating);
                break;
            case 5037:
                if (args instanceof Bundle) {
                    boolean bflag = ((Bundle) args).getBoolean("bflag");
                    break;
                }
                break;
            case 5046:
                if (args instanceof Integer) {
                    if (this.adController != null) {
                        this.adController.setVisibleHeight((int) args);
                    }
                    if (this.toolBar != null) {
                    }
                    // The visible title height arrives as an Integer and is also kept as the
                    // scroll offset.
                    this.currentScrollY = (int) args;
                    Logger.d(TAG, "mCurrScrollY: " + this.currentScrollY);
                    break;
                }
                break;
            case 5001:
                final String ext = getFileExt(this.filePath);
                // While interaction is blocked, 5001 shows the bars, except for txt files, and
                // 5002 hides them.
                if (this.isInteractionBlocked() && !ext.equalsIgnoreCase("txt")) {
                    this.setBarVisible(true, true);
                    break;
                }
                break;
            case 5002:
                if (this.isInteractionBlocked()) {
                    this.setBarVisible(false, true);
                    break;
                }
                break;
            case 5009:
                final String url2 = (String) args;
                break;
            case 5010:
                final String urlLink2 = (String) args;
                break;
            case 5042:
                Logger.d("FileReaderView", args.toString());
                int curIdx = ((Bundle) args).getInt("curIdx");
                final boolean isSearchFinished = ((Bundle) args).getBoolean("isSearchFinished");
                final int nMax = ((Bundle) args).getInt("total");
                // Match counts are shown only once the search has finished.
                if (isSearchFinished && this.findBar != null) {
                    this.findBar.updateMatches(curIdx, nMax, isSearchFinished);
                    break;
                }
                break;
            case 5008:
                // The bundle may carry "outlinedata", which goes to the browser with feature 4011.
                this.startQBForThisDocument(false, 4011, false, (Bundle) args);
                break;
            case 102:
                if (args instanceof Bundle) {
                    final String copyText2 = ((Bundle) args).getString("copy", "");
                    if (TextUtils.isEmpty((CharSequence) copyText2)) {
                        break;
                    }
                    ClipboardManagerAdapter.setText(this.context, copyText2);
                    Toast.makeText(this.context, (CharSequence) ResourceUtils.getString("reader_copy_to_paste"), 0).show();
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void hideLongClickImgView() {
        // Hides the image menu only after 1000 ms since it was shown, and only while it is showing
        // and not busy.
        if (System.currentTimeMillis() - this.dragStartTime > 1000L && this.longClickMenu != null) {
            if (this.longClickMenu.isShowing()) {
                if (!this.longClickMenu.isBusy()) {
                    Logger.d(TAG, "hideLongClickImgView");
                    this.setLongClickMenuVisible(true);
                }
            }
        }
    }

    /**
     * True when dismissed is false, in closedFlag mode, or when locked.
     */
    private boolean isInteractionBlocked() {
        return !this.dismissed || this.closedFlag || this.isLocked;
    }

    /**
     * Before hiding, both bars are raised above sibling views in z-order. Then both are shown or
     * hidden together.
     */
    private void setBarVisible(final boolean show, final boolean doAnim) {
        if (!show) {
            if (this.toolBar != null) {
                this.toolBar.bringToFront();
            }
            this.adController.bringToFront();
        }
        if (this.toolBar != null) {
            this.toolBar.setBarVisible(show, doAnim);
        }
        this.adController.setPanelVisible(show, doAnim);
    }

    public int getTitleHeight() {
        return titleBarHeight;
    }

    /** Shows the find bar over the document; it searches through the reader's engine. */
    public void showFindDialog() {
        FindDialog.setCallback(this);
        FindDialog dialog = new FindDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public int searchKeyword(String keyword) {
        // The engine returns the match count for the keyword.
        return controller.find(keyword);
    }

    @Override
    public void next() {
        controller.findNext(true);
    }

    @Override
    public void previous() {
        controller.findNext(false);
    }

    @Override
    public void bindView(FindBar panel) {
        findBar = panel;
    }

    @Override
    public void reset() {
        // An empty search clears the engine's highlighted matches.
        controller.find("");
    }

    @Override
    public void close() {
        findBar = null;
    }

    /**
     * The MimeTable entries (keyed with a leading dot) win over the platform map. Returns null for
     * an empty extension or an unknown type.
     */
    private String getMimeTypeForFile(final String path) {
        String resultMIMEType = null;
        final String ext = getFileExt(path);
        if (!TextUtils.isEmpty((CharSequence) ext)) {
            final String extWithDot = "." + ext;
            for (int i = 0; i < MimeTable.EXT_TO_MIME.length; ++i) {
                if (extWithDot.equals(MimeTable.EXT_TO_MIME[i][0])) {
                    return MimeTable.EXT_TO_MIME[i][1];
                }
            }
            final MimeTypeMap myMime = MimeTypeMap.getSingleton();
            resultMIMEType = myMime.getMimeTypeFromExtension(ext);
        }
        return resultMIMEType;
    }


	// bit 0x01 and bit 0x02 are checked by hasFlagBit1() and hasFlagBit2()
	int pendingFlag = 0;
	/**
	 * Field initializers run in declaration order, so this takes whatever titleBarHeight holds at
	 * construction; resetState() restores the same value.
	 */
	int currentScrollY = titleBarHeight;

	QBTextView tv = null;

	ReaderBridge delegate;

	PasswordDialog.Callback stateCallback;

	PasswordDialog stateHolder;

	/**
	 * Returns null for an empty path or a missing file (with a toast). Otherwise an ACTION_VIEW
	 * intent in a new task, with NO_HISTORY for anything but .apk files.
	 */
	private Intent buildViewIntent(String path, String ext) {
		Intent i = null;

		if (TextUtils.isEmpty(path)) {
			return null;
		}

		String realPath = getFilePathFromJson(path);
		File f = new File(realPath);
		if (!f.exists()) {
			ToastUtils.show("no file", Toast.LENGTH_SHORT);
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!realPath.endsWith(".apk")) {
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
			try {
				String mimeType = getMimeTypeForFile(path);
				// Only epub gets a fallback type when neither table knows the extension.
				if (null == mimeType && ext.equals("epub"))
					mimeType = "application/epub+zip";
				// A failure here is logged, and the intent is still returned without its data.
				prepareIntent(getContext(), i, f, mimeType);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return i;
	}

	/**
	 * Uses the external "tbs" files dir when allowed, otherwise the default dir, and adds
	 * TbsReaderTemp under it. Any failure gives null.
	 */
	public static String getTbsTempDir(Context context) {

		String external = null;

		try {
			File f = null;
			if (FileUtils.canUseExternalDir(context)) {
				f = context.getExternalFilesDir("tbs");
			} else {
				f = FileUtils.getDefaultDir(context);
			}
			if (f != null) {
				if (!f.exists()) {
					f.mkdir();
				}
				f = FileUtils.createDir(f, "TbsReaderTemp");
				external = f.getAbsolutePath();
			}
		} catch (Exception e) {
		}

		return external;
	}

	/**
	 * Back is handled in priority order: image scan view, playback mode, find dialog, loading
	 * (102), feedback (103), install page (106), main content (101), then any other overlay.
	 */
	@Override
	public void onBackPressed() {
		Logger.d("FileReaderView", "midpage::onBackPressed");

		if (PageSettings.getInstance(context).isMenuEnabled() && imageScanView != null && imageScanView.getVisibility() == View.VISIBLE) {
			dismissTipView();
			return;
		}

		// Without a container or a current view, back does nothing, so the dialog stays open.
		if (contentContainer == null || contentContainer.getCurrentView() == null)
			return;
		if (closedFlag) {
			finishPptPlayback();

		} else if (FindDialog.getInstance() != null
				&& FindDialog.getInstance().isShowing()) {
			FindDialog.getInstance().dismiss();
		} else if (contentContainer.getCurrentView().getId() == 102) {
			hideLoadingView();

		} else if (contentContainer.getCurrentView().getId() == 103) {
			// The feedback page handles back first. Only when it declines is it removed.
			if (bottomBar.handleBack() == false)
				hidePageView();
		} else if (contentContainer.getCurrentView().getId() == 106) {
			hideOverlay();
		} else if (contentContainer.getCurrentView().getId() == 101) {
			showReaderContent();
		} else {
			if (currentPageView != null) {
				hideOverlay();
			}
		}

	}

	/**
	 * Opens the file manager with the read-history paths and times recorded by FileRecordManager,
	 * then closes the reader.
	 */
	public void startQBForFileManager() {

		Logger.d("FileReaderView", "startQBForFileManager");

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setPackage("com.tencent.FileManager");
			intent.setData(Uri.parse("mttbrowser://url=qb://filesystem"));

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String path = FileRecordManager.get().getString("ReadRecord_PATHS", "");
			String time = FileRecordManager.get().getString("ReadRecord_TIMES", "");

			Logger.d("FileReaderView", "resent_doc_list path: "+path);

			Logger.d("FileReaderView", "resent_doc_list time: "+time);

			intent.putExtra("resent_doc_list_paths", path);
			intent.putExtra("resent_doc_list_times", time);

			getContext().startActivity(intent);
			closeReader();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands the document to the browser. The reader bundle is attached only when flag bit 1 is
	 * clear, and featureId -1 adds no REQ_FEATURE_ID. With autoClose the reader closes even if the
	 * launch failed.
	 */
	public void startQBForThisDocument(boolean collect, int featureId, boolean autoClose, Bundle outline) {
		Logger.d("FileReaderView", "startQBForThisDocument: " + filePath);

		try {
			HashMap<String, String> h = new HashMap<String, String>();

			// The channel is the host's process name, and the position id comes from MiniQbApp.
			h.put("ChannelID", context.getApplicationContext().getApplicationInfo().processName);
			h.put("PosID", Integer.toString(MiniQbApp.posId));

			if(collect)
				h.put("EditMode","true");

			Bundle extras = null ;
			String filePath = getFilePathFromJson(this.filePath) ;
			String ext = getFileExt(this.filePath);

			if (!hasFlagBit1()) {
				extras = buildReaderBundle(context, launchParams);
			}

			{
				if (extras != null && featureId != -1) {
					extras.putInt("REQ_FEATURE_ID", featureId);
				}
			}

			// pass outline data
			if(outline != null && extras != null)
				extras.putParcelableArrayList("outlinedata", outline.getParcelableArrayList("outlinedata"));

			// report behavior
			if(PageSettings.getInstance(context).isReportEnabled()&&isArchiveExt(this.filePath))
				reportStatEvent("miniqb_file_zip","start_QB",getFilePathFromJson(filePath2));

			openDocInQBWithReport(context, filePath, 0, ext, h, extras);
			if(autoClose)
				closeReader();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same intent as startQBForThisDocument without starting it. REQ_FEATURE_ID is always set
	 * here, even to -1. Returns null if building throws.
	 */
	public Intent buildSdkDocumentIntent(boolean collect, int featureId,
			Bundle outline) {
		Intent intent = null;
		try {
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("ChannelID", context.getApplicationContext().getApplicationInfo().processName);
			h.put("PosID", Integer.toString(MiniQbApp.posId));

			if (collect)
				h.put("EditMode", "true");

			Bundle extras = null;
			String filePath = getFilePathFromJson(this.filePath);
			String ext = getFileExt(this.filePath);

			if (!hasFlagBit1()) {
				extras = buildReaderBundle(context, launchParams);
			}

			{
				if (extras != null && featureId != -1) {
					extras.putInt("REQ_FEATURE_ID", featureId);
				}
			}
			// pass outline data
			if (outline != null && extras != null)
				extras.putParcelableArrayList("outlinedata", outline
						.getParcelableArrayList("outlinedata"));

			intent = new Intent("com.tencent.QQBrowser.action.sdk.document");
			if (h != null) {
				Set<String> keys = h.keySet();
				if (keys != null) {
					for (String key : keys) {
						String v = h.get(key);
						if (!TextUtils.isEmpty(v))
							intent.putExtra(key, v);
					}
				}
			}

			File f = new File(filePath);
			if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
				intent.putExtra("key_reader_sdk_id", 1);
			} else {
				intent.putExtra("key_reader_sdk_id", 3);
			}
			intent.putExtra("key_reader_sdk_type", 0);
			intent.putExtra("key_reader_sdk_path", filePath);
			intent.putExtra("key_reader_sdk_format", ext);

			prepareIntent(context, intent, f, "mtt/" + ext);
			String loginType = LoginUtils
					.getLoginType(context.getApplicationContext());
			intent.putExtra("loginType", loginType);
			if (extras == null) {
				extras = new Bundle();
			}
			extras.putInt("REQ_FEATURE_ID", featureId);

			intent.putExtra("key_reader_sdk_extrals", extras);
			intent.setPackage("com.tencent.mtt");

		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}

		return intent;
	}

	/**
	 * Minimal document intent with no feature extras. Empty values in the map are skipped, and an
	 * exception leaves a partly filled intent that is still returned.
	 */
	static Intent buildSdkIntent(Context c, String fp) {

		HashMap<String, String> h = new HashMap<String, String>();

		h.put("ChannelID", c.getApplicationContext().getApplicationInfo().processName);
		h.put("PosID", Integer.toString(MiniQbApp.posId));

		String path = getFilePathFromJson(fp);
		String ext = getFileExt(fp);

		Intent intent = new Intent("com.tencent.QQBrowser.action.sdk.document");

		try {
			if (h != null) {
				Set<String> keys = h.keySet();
				if (keys != null) {
					for (String key : keys) {
						String v = h.get(key);
						if (!TextUtils.isEmpty(v))
							intent.putExtra(key, v);
					}
				}
			}

			File f = new File(path);
			if (c.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
				intent.putExtra("key_reader_sdk_id", 1);
			} else {
				intent.putExtra("key_reader_sdk_id", 3);
			}

			intent.putExtra("key_reader_sdk_type", 0);

			intent.putExtra("key_reader_sdk_path", path);

			intent.putExtra("key_reader_sdk_format", ext);

			prepareIntent(c, intent, f, "mtt/" + ext);
			String loginType = LoginUtils.getLoginType(c
					.getApplicationContext());
			intent.putExtra("loginType", loginType);

			intent.setPackage("com.tencent.mtt");
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return intent;

	}

	/**
	 * Opens a path or JSON path in the browser with only the channel and position id.
	 */
	public static boolean openDocInQB(Context c_t, String fp) {

		boolean ret = true;
		HashMap<String, String> h = new HashMap<String, String>();

		h.put("ChannelID", c_t.getApplicationContext().getApplicationInfo().processName);
		h.put("PosID", Integer.toString(MiniQbApp.posId));

		ret = openDocInQBWithReport(c_t, getFilePathFromJson(fp), 0, getFileExt(fp), h, null);

		return ret;
	}


	/**
	 * pathType 0 sends the value as a path and 1 as a URL. Any other value sends neither. Returns
	 * true only when startActivity did not throw.
	 */
	public static boolean openDocInQBWithReport(Context context, String filePath, int pathType,
			String ext, HashMap<String,String> h, Bundle extras) {
		Logger.d("FileReaderView", "openDocInQBWithReport: " + filePath);

		boolean suc = false;

		try {
			Intent intent = new Intent("com.tencent.QQBrowser.action.sdk.document");
			if (h != null) {
				Set<String> keys = h.keySet();
				if (keys != null) {
					for (String key : keys) {
						String v = h.get(key);
						if (!TextUtils.isEmpty(v))
							intent.putExtra(key, v);
					}
				}
			}

			File f = new File(filePath);
			if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
				intent.putExtra("key_reader_sdk_id", 1);
			} else {
				intent.putExtra("key_reader_sdk_id", 3);
			}

			intent.putExtra("key_reader_sdk_type", pathType);

			if(pathType == 0)
				intent.putExtra("key_reader_sdk_path", filePath);
			else if(pathType == 1) // the path is a url
				intent.putExtra("key_reader_sdk_url", filePath);
			intent.putExtra("key_reader_sdk_format", ext);

			prepareIntent(context, intent, f, "mtt/" + ext);
			String loginType = LoginUtils
					.getLoginType(context.getApplicationContext());
			intent.putExtra("loginType", loginType);

			// add extras
			if(extras != null)
				intent.putExtra("key_reader_sdk_extrals", extras);

			intent.setPackage("com.tencent.mtt");

			context.startActivity(intent);
			Logger.d("FileReaderView", "openDocInQBWithReport: end");

			suc = true;
		} catch (Exception e) {
			Logger.d("FileReaderView", "openDocInQBWithReport: e=" + e.getMessage());
			Logger.d("FileReaderView", "openDocInQBWithReport: e1=" + e.getStackTrace());
			e.printStackTrace();
		}

		return suc;
	}

	/**
	 * Null params give null. Any JSON failure in menuData drops the whole bundle. A missing style
	 * becomes "0", and an unparsable colour is left out.
	 */
	private static Bundle buildReaderBundle(Context context, Map<String, String> params) {

		if (params == null)
			return null;
		Bundle extras = null;
		try {
			extras = new Bundle();
			String style = params.get("style");
			if (style == null)
				style = "0";
			extras.putString("style", style);
			try {
				String color = params.get("topBarBgColor");
				extras.putInt("topBarBgColor", Color.parseColor(color));
			} catch (Exception e) {
			}
			try {
				if (params.containsKey("topbar_title")) {
					extras.putString("reader_topbar_title",
							params.get("topbar_title"));
				}
			} catch (Exception e) {
			}
			if (params != null && params.containsKey("menuData")) {
				String menuData = params.get("menuData");
				JSONObject j = new JSONObject(menuData);
				JSONArray jsonArray = j.getJSONArray("menuItems");
				if (jsonArray != null) {
					ArrayList<Bitmap> resArray = new ArrayList<Bitmap>();
					// Each decodable icon is appended and its item's iconResId is rewritten to the
					// index. For example icons A, broken and B give resArray [A, B] with ids 0 and
					// 1, and the broken item keeps its original id.
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = (JSONObject) jsonArray.get(i);
							int iconResId = item.getInt("iconResId");
							Bitmap bm = BitmapFactory.decodeResource(
									context.getResources(), iconResId);
							// Icons are stored in order, and the item's iconResId is then
							// overwritten with that index, so the receiver looks the bitmap up in
							// resArray instead of by resource id.
							resArray.add(bm);
							// the icon is now referenced by its index in resArray
							item.put("iconResId", resArray.size() - 1);
						} catch (Exception e) {
							Log.d("filedev", "menu item " + i + "parse failed!");
							continue;
						}
					}

					extras.putParcelableArrayList("resArray", resArray);
				}

				extras.putString("menuData", j.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			extras = null;
		}

		return extras;
	}

	public void navigateToFile(String newFilePath) {
		Logger.d("FileReaderView", "navigateToFile:" + filePath + " ==>>"
				+ newFilePath);

		// The same path is a no-op; otherwise the field takes the new path and the reader restarts
		// on it.
		if (!filePath.equals(newFilePath)) {
			filePath = newFilePath;
			restartReader();
		}
	}

	/** Opens the current file again in the reader, the old reader torn down first. */
	public void restartReader() {
		// Old reader state goes first, so the new toolbar and bridge are built from scratch.
		resetState();
		String fname = getFileName(filePath);
		if (!TextUtils.isEmpty(titleOverride)) {
			fname = titleOverride;
		}
		if (TextUtils.isEmpty(fname)) {
			fname = "文件";
		}
		adController.setTitle(fname);
		initToolbar();
		openFileInReader(context, filePath);
		setBarVisible(false, false);
	}

	/**
	 * Drops every view tied to the old document and resets the mode flags. filePath and the launch
	 * fields stay.
	 */
	void resetState() {

		bottomBar = null;
		loadingView2 = null;
		bannerView = null;

		if (toolBar != null) {
			contentLayout2.removeView(toolBar);
		}

		toolBar = null;

		// The bridge is released before it leaves the layout.
		if (controller != null) {
			controller.release();
			contentLayout2.removeView(controller);

		}
		// The selection menu stands over the released reader, so it goes with it.
		setLongClickMenuVisible(true);
		longClickMenu = null;

		// Clear any music player
		if (musicPlayer != null) {

			musicPlayer.stop();
			View musicView = musicPlayer.getView();
			contentLayout2.removeView(musicView);
			musicPlayer = null;
		}

		controller = null;
		currentScrollY = titleBarHeight;
		dismissed = false;
		hideOverlay();
		loadingView2 = null;
		bottomBar = null;
		canShowFlag = true;

		isLocked = false;
		isScrolling = false;
		closedFlag = false;

	}

	public Context getHostContext() {
		return context;
	}

	// asks for the document password and validates it through the reader
	protected void setupCommandHandler() {

		 // Cancel dismisses the whole reader. Confirm sends the password to the engine with 5062.
		 stateCallback = new PasswordDialog.Callback() {
			@Override
			public void onCancel() {
				Logger.d("MINIQBfile", "commandHandlerCancel:" + 1);

				if (FileReaderView.this.stateHolder != null) {
					FileReaderView.this.dismiss();
					FileReaderView.this.stateHolder = null;
				}
			}

			@Override
			public void onConfirm() {
				Logger.d("MINIQBfile", "commandHandler:" + 1);

				if (FileReaderView.this.stateHolder != null) {
					String pass = FileReaderView.this.stateHolder.getPassword();
					// An empty password is ignored, and the dialog reference is kept.
					if (pass == null || TextUtils.isEmpty(pass)) {
						return;
					}
					Bundle b = new Bundle();
					b.putString("pwd", pass);
					Bundle result = new Bundle();
					FileReaderView.this.controller.onCallBackAction(
							Integer.valueOf(5062), b, result);

					FileReaderView.this.stateHolder = null;
					// Without "validpass" in the synchronous result, the verdict arrives later as
					// the 5063 callback.
					if (!result.containsKey("validpass")) {
						Logger.d("MINIQBfile", "commandHandler:check");

						return;
					} else {
						if (!result.getBoolean("validpass", false)) {// 重新验证密码

							Logger.d("MINIQBfile", "commandHandler:check err");
							showRetryDialog(
									ResourceUtils.getString(("reader_encrpyted_error_txt")),
									ResourceUtils.getString(("reader_encrpyted_failed_retry")));
						}
					}

				}
			}
		};


		if (context != null) {

			// An existing dialog is reused and shown again.
			if (stateHolder == null) {
				stateHolder = new PasswordDialog(context, stateCallback);

			}

			stateHolder.show();
		}

		return;

	}

	void showRetryDialog(String title, String btn) {

		DialogBuilder builder = new DialogBuilder();

		// 添加对话框按钮
		builder.addButton(btn, 1);
		// 创建对话框
		final MiniAlertDialog dialog = builder.create(getContext());

		// Button 100 asks for the password again. Button 101 only closes.
		dialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == 100) {
					dialog.dismiss();
					setupCommandHandler();
				} else if (v.getId() == 101) {
					dialog.dismiss();

				}
			}
		});

		dialog.addMessage(title, true);

		dialog.show();
	}

	static void prepareIntent(Context c, Intent i, File f, String mimeType) {

		MiniQbApp.setIntentData(c, i, f, mimeType);

	}

	/**
	 * Expects a JSON array of {"id", "isShow"}. The first bad item stops processing, and earlier
	 * changes are kept.
	 */
	public void updateFeatureItems(String config) {

		try {
			JSONArray a_tmp = new JSONArray(config);

			for (int i = 0; i < a_tmp.length(); i++) {
				JSONObject item = (JSONObject) a_tmp.get(i);
				setFeatureShown(item.getInt("id"), item.getBoolean("isShow"));

			}
		}

		catch (Exception e) {

		}

	}

	/**
	 * Only the first item with a matching id is changed. An unknown id changes nothing.
	 */
	void setFeatureShown(int fId, boolean isShow) throws Exception {

		if (featureConfig.getFeatureItems() != null) {
			JSONArray featureItems = featureConfig.getFeatureItems();
			for (int i = 0; i < featureItems.length(); i++) {
				JSONObject o = (JSONObject) featureItems.get(i);
				if (fId == o.getInt("id")) {
					o.put("isShow", isShow);
					break;
				}
			}
		}
	}

	public void reportBehaviorIfEnabled(String user) {

		if (hasFlagBit1()) {
			reportUserBehavior(user);
		}

	}

	/**
	 * Bit 1 of param_flag selects the alternate theme, the extra behaviour reports, and skips the
	 * reader bundle on hand-off.
	 */
	boolean hasFlagBit1() {
		return (pendingFlag & 0x01) == 0x01;
	}

	boolean hasFlagBit2() {
		return (pendingFlag & 0x02) == 0x02;
	}

	/**
	 * The key gets the toolbar's channel suffix. With no toolbar nothing is reported.
	 */
	public void reportUserBehavior(String item) {

		if (toolBar != null) {

			String tmp = UserBehaviorUtils.getChannelSuffix(toolBar.getSourceId());

			StatManager.getInstance().reportUserBehavior(item
					+ tmp);
			Logger.d("miniqb", "userBehaviorNew:" + item + tmp);
		}
	}

	/**
	 * Same key and suffix as reportUserBehavior, but only returned and logged, not reported.
	 */
	String appendUserBehavior(String item) {
		String tmp = "";
		if (toolBar != null) {

			tmp = UserBehaviorUtils.getChannelSuffix(toolBar.getSourceId());
			Logger.d("miniqb", "userBehaviorNew,getNewUserBehavior:" + item
					+ tmp);

		}

		return item + tmp;
	}

	String getChannelId(String item, String def) {

		String tmp = def;
		String channel = "";
		if (toolBar != null) {
			Logger.d("miniqb", "getChannleId,key:" + toolBar.getSourceId() + item);

			channel = ChannelIdTable.get(toolBar.getSourceId() + item);

		}

		if (!TextUtils.isEmpty(channel)) {
			tmp = channel;

		}

		Logger.d("miniqb", "getChannleId,channelId:" + tmp);

		return tmp;
	}

    QBTextView qbTextView = null;

    /**
     * Posted by way of mainHandler with actionType 0 to 4. In the old UG style it may show the UG
     * dialog; otherwise, or if that fails, click types try the click-and-click UG and type 4 the
     * zoom check.
     */
    class CommonNotifyRunnable implements Runnable {
        public int actionType = -1;
        public String pendingTitle = "";
        public Bundle params = null;

        @Override
        public void run() {
            // After dismiss the context is null, so a late post does nothing.
            if (context == null)
                return;

            // 删除ZoomUGView
            if (actionType == 3 && dragView != null) {
                dragView.setVisibility(View.GONE);
                contentLayout2.removeView(dragView);
                dragView = null;
                Log.d("FileReaderView",
                        "run removeView mZoomUGView");
            }
            // Action types that PageSettings does not support are reported and dropped.
            if (!PageSettings.getInstance().isSupportEditAction(actionType))
            {
                reportStatEvent("miniqb_fileoperation", "no_SupportEditAction", "" + actionType);
                return;
            }

            // 埋点
            if (actionType == 0)
            {
                appendUserBehavior("DNZX24_");
                appendUserBehavior("DNZX25_");
                appendUserBehavior("DNZX26_");
            } else if (actionType == 1)
            {
                appendUserBehavior("DNZX18_");
                appendUserBehavior("DNZX19_");
                appendUserBehavior("DNZX20_");
                clickTimestamp = 0;
            } else if (actionType == 2)
            {
                appendUserBehavior("DNZX21_");
                appendUserBehavior("DNZX22_");
                appendUserBehavior("DNZX23_");
            }



            String title = pendingTitle;
            if (TextUtils.isEmpty(pendingTitle)) {
                title = ResourceUtils.getString("reader_upgrade_xls_edit_title");
            }
            // pendingTitle is used for one run, then cleared.
            pendingTitle = "";
            Logger.log("MINIQBfile", "notify click:" + actionType);

            boolean showUG = false;
            String posId = "10114";

            // 老样式
            if (PageSettings.getInstance(context).isOldUgStyle())
            {
                Bundle p = new Bundle();
                Bundle extra = new Bundle();
                extra.putString("filepath", filePath2);
                extra.putString("fileext",getFileExt(filePath2));
                p.putBundle("extra", extra);
                extra.putInt("actionType", actionType);
                String filePath = getFilePathFromJson(filePath2);
                p.putParcelable("intent", buildSdkIntent(context, filePath));

                // UG框的展示策略

                if ("doc".equals(getFileExt(filePath2)) || "docx".equals(getFileExt(filePath2))) {

                    // For doc and docx: long-press (2) always shows. Click (3) and double-click
                    // (1) show only when isUGStyleBefore202009Click allows. Version 706 or later
                    // picks a slot per type and extension.
                    if (actionType == 2)
                    {
                        showUG = true;

                        if (getUgVersion() < 706)
                        {
                            posId = "10114";
                            reportStatEvent("miniqb_fileoperation", "longclick_ugversion",
                                    "style0_low");
                        } else
                        {
                            posId = getPosId("10114");
                            reportStatEvent("miniqb_fileoperation", "longclick_ugversion",
                                    "style0_ok");
                        }


                    } else if (actionType == 3 &&
                               isUGStyleBefore202009Click(params))
                    {
                        showUG = true;

                        if (getUgVersion() < 706) {
                            posId = "10114";
                            reportStatEvent("miniqb_fileoperation", "click_ugversion", "style01_low");
                        } else {
                            // UGposId需要区分doc和docx
                            if ("doc".equals(getFileExt(filePath2)))
                            {
                                posId = "10124";
                            }
                            else if ("docx".equals(getFileExt(filePath2)))
                            {
                                posId = "10125";
                            }
                            reportStatEvent("miniqb_fileoperation", "click_ugversion", "style01_ok");
                        }

                    }else if(actionType == 1 &&  //双击
                            isUGStyleBefore202009Click(params))
                    {
                        showUG = true;

                        if (getUgVersion() < 706) {
                            posId = "10114";
                            reportStatEvent("miniqb_fileoperation", "doubleclick_ugversion", "style01_low");

                        } else {
                            // UGposId需要区分doc和docx
                            if ("doc".equals(getFileExt(filePath2)))
                            {
                                posId = "10104";
                            }
                            else if ("docx".equals(getFileExt(filePath2)))
                            {
                                posId = "10105";
                            }
                            reportStatEvent("miniqb_fileoperation", "doubleclick_ugversion", "style01_ok");
                        }

                    }
                } else {
                    // 非doc和docx格式都弹框
                    showUG = true;
                    posId = "10114";
                }

                Log.d("FileReaderView", "commonNotifyRunnable run showUgDialog posID is " + posId + " shouldUGDialog is " + showUG);

                // 显示UG框
                if (showUG) {
                    // A non-negative result ends the run. A failure falls through to the click
                    // rules below.
                    int result = MiniQbApp.getInstance().showUgDialog(context, posId, p);
                    Logger.log("MINIQBfile", "showUgDialog:" + result);
                    reportStatEvent("miniqb_fileoperation", "showugdialog_oldstyle", posId+ "_" + actionType + "_" + getFileExt(filePath2));
                    if (result >= 0) {
                        reportStatEvent("miniqb_fileoperation", "showugdialogOK_oldstyle", posId + "_" + actionType + "_" + getFileExt(filePath2));
                        return;
                    }
                }


            }

            if (((actionType == 1) || (actionType == 3))) {
                Log.d("FileReaderView", "commonNotifyRunnable run actionType is " + actionType + " mSelecting is " + isSelectMode + " mUGViewClickShowIng is " + hasUgView);
                reportStatEvent("miniqb_fileoperation", "check_rule", actionType + "_" + getFileExt(filePath2));
                // The click rule runs only outside a selection and while no click UG view is
                // pending.
                if (!isSelectMode && !hasUgView) {

                    if (ruleToShowUGInClickAndClick(params, actionType)) {
                        Log.d("FileReaderView", "commonNotifyRunnable run ruleToShowUGInClickAndClick is true  actionType is " + actionType);
                        reportStatEvent("miniqb_fileoperation", "checkOK_rule", actionType + "_" + getFileExt(filePath2));
                        if (showUgInClickAndClick(params, actionType)) {
                            return;
                        }
                    }
                }
            }

            if (actionType == 4) {
                Log.d("FileReaderView", "commonNotifyRunnable run actionType is " + actionType);
                reportStatEvent("miniqb_fileoperation", "check_rule", actionType + "_" + getFileExt(filePath2));
                if (shouldShowUgNow(params)) {
                    Log.d("FileReaderView", "commonNotifyRunnable run ruleToShowUGInZoom is true");
                    reportStatEvent("miniqb_fileoperation", "checkOK_rule", actionType + "_" + getFileExt(filePath2));
                    showUgInZoom();
                }
            }
        }
    }


    /**
     * Reports the configured stat key on download start and success. closeReader blanks both keys
     * before unregistering.
     */
    class QBDownloadListenerImp implements DownloadListener {
        String startStatKey;
        String statSuccessKey;

        @Override
        public void onDownloadResume(boolean isQbContent, int progress) {

        }

        @Override
        public void onDownloadSucess(boolean isQbContent, String result,
                                     Bundle extra) {
            if (!TextUtils.isEmpty(statSuccessKey))
                com.tencent.mtt.miniqb.basemodule.stat.StatManager.getInstance().report(statSuccessKey);
        }

        @Override
        public void onDownloadStart(boolean isQbContent) {
            if (!TextUtils.isEmpty(startStatKey))
                com.tencent.mtt.miniqb.basemodule.stat.StatManager.getInstance().report(startStatKey);
        }

        @Override
        public void onDownloadProgress(boolean isQbContent, int percent) {

        }

        @Override
        public void onDownloadPause(boolean isQbContent, int action) {

        }

        @Override
        public void onDownloadFailed(boolean isQbContent, Bundle extra) {

        }

    }
}
